/*
 * Parcelable that pairs an ApplicationErrorReport.CrashInfo with two package names. writeToParcel
 * writes both strings, then either the CrashInfo's own fields or one null string. The Parcel
 * constructor, reached through CREATOR, reads them back in that order. toString dumps the crash
 * details under pn: and rpn: header lines.
 */
package IxdaLor;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.StringBuilderPrinter;

public final class CrashReport2
    implements Parcelable
{

    public CrashReport2(android.app.ApplicationErrorReport.CrashInfo crashinfo, String s, String s1)
    {
        crashInfo = crashinfo;
        packageName = s;
        reportPackageName = s1;
    }

    /**
     * Reads in the same order writeToParcel writes: packageName, reportPackageName, then the
     * CrashInfo fields, or the single null string written when there is no crashInfo.
     */
    protected CrashReport2(Parcel parcel)
    {
        packageName = parcel.readString();
        reportPackageName = parcel.readString();
        // A non-null probe string means CrashInfo fields follow, so the position is rewound and
        // CrashInfo reads them from their start.
        int crashInfoPosition = parcel.dataPosition();
        if(parcel.readString() == null)
        {
            crashInfo = null;
        } else
        {
            parcel.setDataPosition(crashInfoPosition);
            crashInfo = new android.app.ApplicationErrorReport.CrashInfo(parcel);
        }
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final String toString()
    {
        // Without crashInfo it falls back to Object.toString, so the package names are not shown.
        if(crashInfo != null)
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("pn:");
            stringbuilder.append(packageName);
            stringbuilder.append("\n");
            stringbuilder.append("rpn:");
            stringbuilder.append(reportPackageName);
            stringbuilder.append("\n");
            StringBuilderPrinter stringbuilderprinter = new StringBuilderPrinter(stringbuilder);
            // The empty prefix leaves each dumped CrashInfo line unindented below the two header
            // lines.
            crashInfo.dump(stringbuilderprinter, "");
            return stringbuilder.toString();
        } else
        {
            return super.toString();
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(packageName);
        parcel.writeString(reportPackageName);
        if(crashInfo == null)
        {
            parcel.writeString(null);
            return;
        } else
        {
            crashInfo.writeToParcel(parcel, i);
            return;
        }
    }

    public static final Parcelable.Creator<CrashReport2> CREATOR = new Parcelable.Creator() {

            @Override
            public final Object[] newArray(int i)
            {
                return new CrashReport2[i];
            }

            @Override
            public final Object createFromParcel(Parcel parcel)
            {
                return new CrashReport2(parcel);
            }
    };
    /**
     * May be null, and both the parcel format and toString branch on it.
     */
    public final android.app.ApplicationErrorReport.CrashInfo crashInfo;
    public final String packageName;
    public final String reportPackageName;

}
