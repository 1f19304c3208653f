/*
 * Assembles a multipart/form-data body in memory. Each addPart call writes a CRLF, the "--"
 * boundary delimiter, the part headers and the content into one shared buffer. build then appends
 * the closing delimiter and snapshots the bytes. Parts must be added before build, because
 * getBinary is null until build runs and later parts would miss the snapshot. The random boundary
 * has to match the one declared in the request's Content-Type.
 */
package uz.asdgroup.spot.data;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import uz.asdgroup.spot.utils.RandomStringGenerator;

public class MultipartBuilder {
    StringBuilder headerBuilder;
    ByteArrayOutputStream buffer;
    String crlf;
    String boundary;
    String delimiter;
    String closingDelimiter;
    byte[] binary;
    String bodyString;

    public MultipartBuilder() {
        headerBuilder = new StringBuilder();
        buffer = new ByteArrayOutputStream();
        boundary = new RandomStringGenerator(30).nextString();
        crlf = "\r\n";
        delimiter = "--" + boundary;
        closingDelimiter = delimiter + "--";
    }

    public MultipartBuilder addPartBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                headerBuilder.setLength(0);
                headerBuilder.append(crlf).append(delimiter).append(crlf);
                headerBuilder.append("Content-Disposition: form-data; name=image; filename=image.jpg").append(crlf);
                headerBuilder.append("Content-Type: image/jpeg").append(crlf).append(crlf);

                buffer.write(headerBuilder.toString().getBytes());
                ByteArrayOutputStream photoStream = new ByteArrayOutputStream();
                // The bitmap is always recompressed as JPEG at quality 60, and a null bitmap adds
                // no part.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, photoStream);
                byte[] photo = photoStream.toByteArray();
                buffer.write(photo);
                // Closing a ByteArrayOutputStream has no effect, so further parts can still be
                // written after this.
                buffer.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return this;
    }

    public MultipartBuilder addPartJson(String json, String partName) {
        try {
            headerBuilder.setLength(0);
            headerBuilder.append(crlf).append(delimiter).append(crlf);
            headerBuilder.append("Content-Type: application/json; charset=utf-8").append(crlf);
            headerBuilder.append("Content-Disposition: form-data; name=").append(partName).append(crlf).append(crlf);

            // The JSON text follows the blank line directly and is encoded by getBytes with the
            // platform default charset.
            headerBuilder.append(json);
            buffer.write(headerBuilder.toString().getBytes());
            buffer.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return this;
    }

    public MultipartBuilder build() {
        try {
            headerBuilder.setLength(0);
            // For boundary B this writes CRLF then --B--, which ends the body after the last part.
            headerBuilder.append(crlf).append(closingDelimiter);
            buffer.write(headerBuilder.toString().getBytes());
            buffer.close();
            binary = buffer.toByteArray();
            bodyString = new String(buffer.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return this;
    }

    public byte[] getBinary() {
        return binary;
    }

    public String getBoundary() {
        return boundary;
    }


}
