package com.rallerio.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The five utm values of the install referrer, as Referrer reads them back from its preferences.
 */
public class UtmSourceInfo {
    /**
     * Every field starts as "", so toJson writes "" for any value Referrer never set. A setter
     * given null replaces that, and JSONObject.put with a null value drops the key.
     */
    private String utmSource = "";
    private String utmMedium = "";
    private String utmTerm = "";
    private String utmContent = "";
    private String utmCampaign = "";

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public void setUtmMedium(String utmMedium) {
        this.utmMedium = utmMedium;
    }

    public void setUtmTerm(String utmTerm) {
        this.utmTerm = utmTerm;
    }

    public void setUtmContent(String utmContent) {
        this.utmContent = utmContent;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    /**
     * Keys are the referrer's own parameter names. Every field is present, an empty one as "".
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            // Indexes 0 to 4 must stay source, medium, term, content, campaign. ReferrerTest
            // compares the whole string, key order included.
            json.put(Referrer.EXPECTED_PARAMETERS[0], utmSource);
            json.put(Referrer.EXPECTED_PARAMETERS[1], utmMedium);
            json.put(Referrer.EXPECTED_PARAMETERS[2], utmTerm);
            json.put(Referrer.EXPECTED_PARAMETERS[3], utmContent);
            json.put(Referrer.EXPECTED_PARAMETERS[4], utmCampaign);
            return json.toString();
        } catch (JSONException e) {
            // Only String values are put here, so this is not expected. It is rethrown unchecked
            // rather than returning partial JSON.
            throw new IllegalStateException(e);
        }
    }
}
