/*
 * A plain holder filled by setters during start-up and read back later; nothing is checked or
 * copied. Every field but the header color starts as null. Only the header color is LiveData, so
 * views observing it update when it is set, while the other values are read on demand.
 */
package il.co.calrivia.data;

import androidx.lifecycle.MutableLiveData;

import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse;

/**
 * What the app learns during start-up and keeps for the session: the application token, the cache
 * version and hash the requests carry, the general declaration and the header color.
 */
public class BaseSessionData {

    private String applicationToken;
    private String cacheVersion;
    private String cacheHash;
    private String splashImageUrl;
    private BaseGeneralDeclarationResponse generalDeclarationResponse;
    /**
     * Final, so observers attached once stay on the same object for the life of this holder; it
     * holds no value until one is set.
     */
    private final MutableLiveData<String> colorHeaderHex = new MutableLiveData<>();

    /**
     * A null token and an empty one both count as missing.
     */
    public boolean hasApplicationToken() {
        return applicationToken != null && !applicationToken.isEmpty();
    }

    public String getApplicationToken() {
        return applicationToken;
    }

    public void setApplicationToken(String applicationToken) {
        this.applicationToken = applicationToken;
    }

    public String getCacheVersion() {
        return cacheVersion;
    }

    public void setCacheVersion(String cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public String getCacheHash() {
        return cacheHash;
    }

    public void setCacheHash(String cacheHash) {
        this.cacheHash = cacheHash;
    }

    public String getSplashImageUrl() {
        return splashImageUrl;
    }

    public void setSplashImageUrl(String splashImageUrl) {
        this.splashImageUrl = splashImageUrl;
    }

    public BaseGeneralDeclarationResponse getGeneralDeclarationResponse() {
        return generalDeclarationResponse;
    }

    public void setGeneralDeclarationResponse(BaseGeneralDeclarationResponse generalDeclarationResponse) {
        this.generalDeclarationResponse = generalDeclarationResponse;
    }

    public MutableLiveData<String> getColorHeaderHex() {
        return colorHeaderHex;
    }
}
