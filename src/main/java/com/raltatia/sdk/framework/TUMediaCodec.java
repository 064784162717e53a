package com.raltatia.sdk.framework;

import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

/**
 * Names for the codec, profile and level numbers that MediaFormat reports for the test video.
 */
class TUMediaCodec {

    static final int AVC = 0;
    static final int HEVC = 1;
    static final int VP9 = 2;
    static final int OTHER = 3;

    public static int translateMimeType(String mimeType) {
        if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mimeType)) return AVC;
        if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mimeType)) return HEVC;
        if (MediaFormat.MIMETYPE_VIDEO_VP9.equals(mimeType)) return VP9;
        return mimeType == null ? T_StaticDefaultValues.getDefaultTestNotPerformedCode() : OTHER;
    }

    public static String getCodecProfile(int codecType, int profile) {
        switch (codecType) {
            case AVC:
                switch (profile) {
                    case CodecProfileLevel.AVCProfileBaseline: return "Baseline";
                    case CodecProfileLevel.AVCProfileConstrainedBaseline: return "ConstrainedBaseline";
                    case CodecProfileLevel.AVCProfileMain: return "Main";
                    case CodecProfileLevel.AVCProfileExtended: return "Extended";
                    case CodecProfileLevel.AVCProfileHigh: return "High";
                    case CodecProfileLevel.AVCProfileConstrainedHigh: return "ConstrainedHigh";
                    case CodecProfileLevel.AVCProfileHigh10: return "High10";
                }
                break;
            case HEVC:
                switch (profile) {
                    case CodecProfileLevel.HEVCProfileMain: return "Main";
                    case CodecProfileLevel.HEVCProfileMain10: return "Main10";
                }
                break;
            case VP9:
                switch (profile) {
                    case CodecProfileLevel.VP9Profile0: return "Profile0";
                    case CodecProfileLevel.VP9Profile1: return "Profile1";
                    case CodecProfileLevel.VP9Profile2: return "Profile2";
                    case CodecProfileLevel.VP9Profile3: return "Profile3";
                }
                break;
        }
        return String.valueOf(profile);
    }

    /**
     * AVC and HEVC levels are bit flags; the name is the level number they stand for.
     */
    public static String getCodecLevel(int codecType, int level) {
        if (codecType == AVC) {
            int[] flags = {CodecProfileLevel.AVCLevel1, CodecProfileLevel.AVCLevel1b, CodecProfileLevel.AVCLevel11,
                    CodecProfileLevel.AVCLevel12, CodecProfileLevel.AVCLevel13, CodecProfileLevel.AVCLevel2,
                    CodecProfileLevel.AVCLevel21, CodecProfileLevel.AVCLevel22, CodecProfileLevel.AVCLevel3,
                    CodecProfileLevel.AVCLevel31, CodecProfileLevel.AVCLevel32, CodecProfileLevel.AVCLevel4,
                    CodecProfileLevel.AVCLevel41, CodecProfileLevel.AVCLevel42, CodecProfileLevel.AVCLevel5,
                    CodecProfileLevel.AVCLevel51, CodecProfileLevel.AVCLevel52};
            String[] names = {"1", "1b", "1.1", "1.2", "1.3", "2", "2.1", "2.2", "3", "3.1", "3.2", "4", "4.1", "4.2", "5", "5.1", "5.2"};
            for (int i = 0; i < flags.length; i++) {
                if (flags[i] == level) return names[i];
            }
        }
        return String.valueOf(level);
    }
}
