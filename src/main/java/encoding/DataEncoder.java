/*
 * Encodes objects to a stream or a byte array using per-class encoder maps and a fallback encoder,
 * with the writing done by a proto b_2. The nested builder collects encoders and lets a
 * configuration module register them. build copies both maps, so registrations made afterwards
 * don't reach encoders already built. Unless replaced, the fallback throws an EncodingException
 * that names the type.
 */
package encoding;

import a3.c_2;
import a3.d_2;
import b3.a_2;
import b3.b_2;

import com.google.firebase.encoders.EncodingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class DataEncoder {
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final c_2 fallbackEncoder;

    public DataEncoder(Map objectEncoders, Map valueEncoders, c_2 fallbackEncoder) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    public static DataEncoderBuilder newBuilder() {
        return new DataEncoderBuilder();
    }

    public void encode(Object obj, OutputStream outputStream) throws IOException {
        // A fresh writer is created on each call over the given stream, so no writer state carries
        // over between calls.
        new com.google.firebase.encoders.proto.b_2(
                outputStream, this.objectEncoders, this.valueEncoders,
                this.fallbackEncoder
        ).s(obj);
    }

    public byte[] encodeToBytes(Object obj) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            // If encoding throws IOException, the bytes written so far are still returned, which
            // may be an empty array.
            encode(obj, byteArrayOutputStream);
        } catch (IOException e) {
        }

        return byteArrayOutputStream.toByteArray();
    }

    public static final class DataEncoderBuilder implements b_2 {
        /**
         * Default fallback used when no encoder matches: it throws with the object's canonical
         * class name.
         */
        public static final c_2 THROWING_ENCODER = (obj, context) ->
                throwUnencodable(obj, (d_2) context);

        public final Map objectEncoders = new HashMap();
        public final Map valueEncoders = new HashMap();
        public c_2 fallbackEncoder = THROWING_ENCODER;

        private static void throwUnencodable(Object obj, d_2 context) {
            throw new EncodingException(
                    "Couldn't find encoder for type " + obj.getClass().getCanonicalName()
            );
        }

        public DataEncoder build() {
            return new DataEncoder(
                    new HashMap(this.objectEncoders),
                    new HashMap(this.valueEncoders),
                    this.fallbackEncoder
            );
        }

        public DataEncoderBuilder configure(a_2 configurationModule) {
            configurationModule.a(this);
            return this;
        }

        @Override
        public DataEncoderBuilder a(Class cls, c_2 objectEncoder) {
            this.objectEncoders.put(cls, objectEncoder);
            // Registering a class here drops any value encoder for it, so this path leaves the
            // class in only one map.
            this.valueEncoders.remove(cls);
            return this;
        }
    }
}
