package com.cmcm.osvideo.loader;

import com.cmcm.osvideo.gcm.FCMPreferenceAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Holds parsed HTTP cache headers.
 */
final class CacheHeader {
    /**
     * The size of the data identified by this CacheHeader. (This is not
     * serialized to disk.)
     */
    public long size;

    /** The key that identifies the cache entry. */
    public String key;

    /** ETag of the cached response. */
    public String etag;

    /** Date of this response as reported by the server. */
    public long serverDate;

    /** TTL for this record. */
    public long ttl;

    /** Soft TTL for this record. */
    public long softTtl;

    /** Headers from the response resulting in this cache entry. */
    public Map<String, String> responseHeaders;

    private CacheHeader() {}

    /**
     * Instantiates a new CacheHeader object
     * @param key The key that identifies the cache entry
     * @param entry The cache entry.
     */
    public CacheHeader(String key, FCMPreferenceAccess entry) {
        this.key = key;
        // size comes from the entry's data length and is never written by writeHeader, so a header
        // from readHeader keeps size 0 until it is set.
        this.size = entry.data.length;
        this.etag = entry.etag;
        this.serverDate = entry.serverDate;
        this.ttl = entry.ttl;
        this.softTtl = entry.softTtl;
        this.responseHeaders = entry.responseHeaders;
    }

    /**
     * Reads the header off of an InputStream and returns a CacheHeader object.
     * @param is The InputStream to read from.
     * @throws IOException if the magic number does not match or reading fails
     */
    public static CacheHeader readHeader(InputStream is) throws IOException {
        CacheHeader entry = new CacheHeader();
        int magic = StreamUtils.readInt(is);
        // The stream must start with the same int that writeHeader writes first; any other value
        // rejects the header.
        if (magic != 538183203) {
            throw new IOException();
        }
        // Fields are read in exactly the order writeHeader writes them: key, etag, serverDate,
        // ttl, softTtl, then the header map.
        entry.key = StreamUtils.readString(is);
        entry.etag = StreamUtils.readString(is);
        // writeHeader stores a null etag as an empty string, so it is turned back into null here.
        if (entry.etag.equals("")) {
            entry.etag = null;
        }
        entry.serverDate = StreamUtils.readLong(is);
        entry.ttl = StreamUtils.readLong(is);
        entry.softTtl = StreamUtils.readLong(is);
        entry.responseHeaders = StreamUtils.readStringMap(is);

        return entry;
    }


    /**
     * Writes this header to the given OutputStream; returns false if writing fails.
     */
    public boolean writeHeader(OutputStream os) {
        try {
            StreamUtils.writeInt(os, 538183203);
            StreamUtils.writeString(os, key);
            StreamUtils.writeString(os, etag == null ? "" : etag);
            StreamUtils.writeLong(os, serverDate);
            StreamUtils.writeLong(os, ttl);
            StreamUtils.writeLong(os, softTtl);
            
            Map<String, String> headers = responseHeaders;
            // The map is written as a count followed by key/value string pairs; a null map is
            // written as count 0, the same as an empty one.
            if (headers != null) {
                StreamUtils.writeInt(os, headers.size());
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    StreamUtils.writeString(os, entry.getKey());
                    StreamUtils.writeString(os, entry.getValue());
                }
            } else{
                StreamUtils.writeInt(os, 0);
            }

            os.flush();
            return true;
        } catch (IOException e) {
        	// Failures are logged and reported as false instead of thrown; the stream may already
        	// hold part of a header.
        	com.android.volley.n.b("%s", e.toString());
            return false;
        }
    }

}
