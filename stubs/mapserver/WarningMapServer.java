package mapserver;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the warning-map server, which this machine can't reach: a Universal Image Loader
 * downloader that answers the map's request with the PNG its caller hands it. Without a PNG, or
 * for any other address, the download fails as an unreachable server's would.
 */
public class WarningMapServer implements ImageDownloader {
    private final byte[] png;

    /** @param png the map to serve, or null for a server that can't be reached */
    public WarningMapServer(byte[] png) {
        this.png = png;
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        if (png == null || !imageUri.contains("/warning_map_de.png")) {
            throw new IOException("No answer for " + imageUri);
        }
        return new ByteArrayInputStream(png);
    }
}
