/*
 * Abstract, empty type that joins the c_2 superclass with IInterface; subclasses supply all
 * behaviour.
 */
package appindexing;

import android.os.IInterface;

public abstract class AppIndexingStub extends com.google.android.gms.internal.icing.c_2 implements IInterface {
}
