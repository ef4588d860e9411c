/*
 * Gson model for a company's certifications: the "certifications" array binds into a list of
 * strings, and the constants name known values. The list starts empty, so it is non-null when the
 * key is absent.
 */
package eu.sytanor.services.companyCertificates.objects;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class Certificates {

    public static final String CERTIFICATE_TCE = "tce";
    public static final String CERTIFICATE_TCC = "tcc";
    public static final String CERTIFICATE_TCF = "tcf";
    public static final String CERTIFICATE_ISO28000 = "iso28000";
    public static final String CERTIFICATE_AUDITED = "audited-insurance";

    @SerializedName("certifications")
    List<String> mCertificates = new ArrayList<>(0);

    public List<String> getCertificates() {
        return mCertificates;
    }

    /**
     * Source-retained marker with no members; it is discarded at compile time and has no runtime
     * effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CertificateName {
    }
}
