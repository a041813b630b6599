/*
 * Rebuilds an ActionInfo from a safe-parcel parcel. It reads fields in a loop until the parcel
 * position reaches the end value from y, routes each header by its field id, and then passes the
 * gathered values to the ActionInfo constructor.
 */
package appindexing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ActionCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new ActionInfo[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // A field whose id never appears keeps its initial value, so an empty parcel yields false,
        // 0 and three nulls.
        int end = SafeParcelReader.y(parcel);
        Bundle secondBundle = null;
        String text = null;
        Bundle firstBundle = null;
        int number = 0;
        boolean flag = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.r(parcel);
            // Ids 1 to 5 map to flag, number, text, first bundle and second bundle; a repeated id
            // overwrites the earlier value, and any other id takes the default branch.
            switch (SafeParcelReader.l(header)) {
                case 1:
                    flag = SafeParcelReader.m(parcel, header);
                    break;
                case 2:
                    number = SafeParcelReader.t(parcel, header);
                    break;
                case 3:
                    text = SafeParcelReader.f(parcel, header);
                    break;
                case 4:
                    firstBundle = SafeParcelReader.a(parcel, header);
                    break;
                case 5:
                    secondBundle = SafeParcelReader.a(parcel, header);
                    break;
                default:
                    SafeParcelReader.x(parcel, header);
                    break;
            }
        }
        SafeParcelReader.k(parcel, end);
        return new ActionInfo(flag, number, text, firstBundle, secondBundle);
    }
}
