/*
 * Lets a value encoder write a single boolean or string for the current field through the proto
 * encoder. reset must run before each use to set the field and the inline flag and to clear the
 * encoded flag.
 */
package encoding;

import a3.b_2;
import a3.f_2;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

public class ValueEncoderContextImpl implements f_2 {
    public boolean encoded = false;
    public final com.google.firebase.encoders.proto.b_2 encoder;
    public boolean inline = false;
    public b_2 currentField;

    public ValueEncoderContextImpl(com.google.firebase.encoders.proto.b_2 encoder) {
        this.encoder = encoder;
    }

    /**
     * A second write before reset throws EncodingException; the flag is set only after the check
     * passes.
     */
    public final void checkNotEncoded() {
        if (this.encoded) {
            throw new EncodingException(
                    "Cannot encode a second value in the ValueEncoderContext"
            );
        }
        this.encoded = true;
    }

    @Override
    public f_2 f(boolean value) throws IOException {
        checkNotEncoded();
        this.encoder.n(this.currentField, value, this.inline);
        return this;
    }

    @Override
    public f_2 e(String value) throws IOException {
        checkNotEncoded();
        this.encoder.h(this.currentField, value, this.inline);
        return this;
    }

    public void reset(b_2 fieldDescriptor, boolean inline) {
        this.encoded = false;
        this.currentField = fieldDescriptor;
        this.inline = inline;
    }
}
