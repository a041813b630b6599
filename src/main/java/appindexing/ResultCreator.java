/*
 * Rebuilds a ResultInfo from a safe-parcel parcel. It loops over field headers until the parcel
 * position reaches the end value from y, then calls the ResultInfo constructor with the collected
 * values.
 */
package appindexing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResultCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new ResultInfo[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // An absent field keeps its default: 0 for the number, false for both flags, and null for
        // both strings and the byte array.
        int end = SafeParcelReader.y(parcel);
        String firstText = null;
        String secondText = null;
        byte[] bytes = null;
        int number = 0;
        boolean firstFlag = false;
        boolean secondFlag = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.r(parcel);
            // Ids follow a different order from ActionCreator: 1 is the number, 2 and 6 are the
            // flags, 3 and 4 are the strings, and 5 is the bytes; a repeated id keeps its last
            // value, and unknown ids go to the default branch.
            switch (SafeParcelReader.l(header)) {
                case 1:
                    number = SafeParcelReader.t(parcel, header);
                    break;
                case 2:
                    firstFlag = SafeParcelReader.m(parcel, header);
                    break;
                case 3:
                    firstText = SafeParcelReader.f(parcel, header);
                    break;
                case 4:
                    secondText = SafeParcelReader.f(parcel, header);
                    break;
                case 5:
                    bytes = SafeParcelReader.b(parcel, header);
                    break;
                case 6:
                    secondFlag = SafeParcelReader.m(parcel, header);
                    break;
                default:
                    SafeParcelReader.x(parcel, header);
                    break;
            }
        }
        SafeParcelReader.k(parcel, end);
        return new ResultInfo(number, firstFlag, firstText, secondText, bytes, secondFlag);
    }
}
