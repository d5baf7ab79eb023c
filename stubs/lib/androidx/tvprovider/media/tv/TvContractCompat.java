/*
 * Stand-in for androidx.tvprovider (not served here): the framework's android.media.tv.TvContract
 * under the names the app calls.
 */
package androidx.tvprovider.media.tv;

import android.content.ComponentName;
import android.media.tv.TvContract;
import android.net.Uri;

public class TvContractCompat {

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
    }

    public static String buildInputId(ComponentName name) {
        return TvContract.buildInputId(name);
    }

    public static Uri buildChannelUri(long channelId) {
        return TvContract.buildChannelUri(channelId);
    }

    public static Uri buildPreviewProgramsUriForChannel(long channelId) {
        return TvContract.buildPreviewProgramsUriForChannel(channelId);
    }
}
