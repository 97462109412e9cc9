/*
 * Holds the latest firmware version and its release note, filled either from a DER encoded ASN.1
 * sequence or from a JSON object. The fields are typed Object because the ASN.1 path stores
 * ASN1Sequence values and the JSON path stores Strings.
 */
package firmware.update.listeners;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERUTF8String;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareReleaseInfo {

    public Object latestVersion;
    public Object releaseNote;

    public FirmwareReleaseInfo() {
    }

    /**
     * Entries of any other type are skipped. For a DERUTF8String entry, getString() is called and its
     * result is not kept.
     */
    public FirmwareReleaseInfo(byte[] data) {
        // ASN1Sequence.getInstance throws IllegalArgumentException when the bytes are not a
        // sequence.
        Enumeration element = ASN1Sequence.getInstance(data).getObjects();
        while (element.hasMoreElements()) {
            ASN1Encodable entry = (ASN1Encodable) element.nextElement();
            // If more than one nested sequence appears, the last one wins.
            if (entry instanceof ASN1Sequence) {
                latestVersion = ASN1Sequence.getInstance(entry);
                continue;
            }
            if (entry instanceof ASN1TaggedObject) {
                // Passing false reads the tagged object with implicit tagging as a sequence.
                releaseNote = ASN1Sequence.getInstance((ASN1TaggedObject) entry, false);
                continue;
            }
            if (entry instanceof DERUTF8String) {
                Object value = entry;
                DERUTF8String item;
                if (value != null && !(value instanceof DERUTF8String)) {
                    if (!(value instanceof byte[])) {
                        throw new IllegalArgumentException(new StringBuilder("illegal object in getInstance: ")
                                .append(value.getClass().getName()).toString());
                    }
                    try {
                        item = (DERUTF8String) ASN1Primitive.fromByteArray((byte[]) value);
                    } catch (Exception e) {
                        throw new IllegalArgumentException(new StringBuilder("encoding error in getInstance: ")
                                .append(e.toString()).toString());
                    }
                } else {
                    item = (DERUTF8String) value;
                }
                item.getString();
            }
        }
    }

    /**
     * getString throws JSONException when a key is missing or null, and the exception is caught
     * here. If latest_version is missing, neither field changes. If only release_note is missing,
     * latestVersion is updated and releaseNote keeps its old value.
     */
    public void parseJson(JSONObject data) {
        try {
            latestVersion = data.getString("latest_version");
            releaseNote = data.getString("release_note");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
