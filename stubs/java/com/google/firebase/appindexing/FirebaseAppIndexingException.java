// Stand-in for Firebase App Indexing's exception type (see FirebaseAppIndex).
package com.google.firebase.appindexing;

import com.google.firebase.FirebaseException;

public class FirebaseAppIndexingException extends FirebaseException {
    public FirebaseAppIndexingException(String message) {
        super(message);
    }
}
