package com.valnorex.rakuten.JsonParse;

import com.facebook.internal.instrument.InstrumentData;
import com.facebook.internal.instrument.anrreport.ANRHandler;
import com.facebook.internal.instrument.crashreport.CrashHandler;
import com.facebook.internal.instrument.errorreport.ErrorReportData;
import com.facebook.internal.instrument.errorreport.ErrorReportHandler;
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.util.Comparator;

// kind に応じて比較処理を切り替える
@SuppressWarnings("rawtypes")
public final class ComparatorDispatcher implements Comparator {
    public final int kind;

    public ComparatorDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        // kind selects both the cast and the comparison. Elements of the wrong type for kind throw
        // ClassCastException.
        switch (this.kind) {
            case 0:
                return BannerList.compareBanners((BannerList) first, (BannerList) second);
            case 1:
                return ANRHandler.a((InstrumentData) first, (InstrumentData) second);
            case 2:
                return CrashHandler.Companion.b((InstrumentData) first, (InstrumentData) second);
            case 3:
                return ErrorReportHandler.c((ErrorReportData) first, (ErrorReportData) second);
            case 4:
                // A shorter array always sorts first, whatever its content.
                byte[] left = (byte[]) first;
                byte[] right = (byte[]) second;
                if (left.length != right.length) {
                    return left.length - right.length;
                }
                for (int i = 0; i < left.length; i = i + 1) {
                    byte leftByte = left[i];
                    byte rightByte = right[i];
                    if (leftByte != rightByte) {
                        // Bytes compare as signed values, so 0x80 (-128) sorts before 0x01. The
                        // difference stays within -255..255 and cannot overflow.
                        return leftByte - rightByte;
                    }
                }
                return 0;
            case 5:
                return CrashlyticsReportPersistence.d((File) first, (File) second);
            // Every kind outside 0-5 uses this branch.
            default:
                return CrashlyticsReportPersistence.c((File) first, (File) second);
        }
    }
}
