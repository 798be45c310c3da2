/*
 * Holds the endpoint's description as given to the constructor, every field final except the last
 * server sync date, which is set afterwards. Equality and hash cover every field except that sync
 * date, so two infos that differ only in sync time compare equal and share a hash.
 */
package com.assaabloy.mobilekeys.api;

import java.util.Objects;

/** What the applet tells about the endpoint: its identity, versions, algorithms and setup state. */
public class EndpointInfo {

    /** An algorithm the endpoint uses, by its id. */
    public static final class Algorithm {
        private final int algorithmId;

        public Algorithm(int algorithmId) {
            this.algorithmId = algorithmId;
        }

        public int algorithmId() {
            return algorithmId;
        }

        /**
         * Two algorithms are equal just when their ids match, and the id itself is the hash, so
         * algorithms work as map keys; for example new Algorithm(3) equals another new
         * Algorithm(3).
         */
        @Override
        public boolean equals(Object other) {
            return other instanceof Algorithm && ((Algorithm) other).algorithmId == algorithmId;
        }

        @Override
        public int hashCode() {
            return algorithmId;
        }
    }

    private final String seosId;
    private final boolean personalized;
    private final int environmentCode;
    private final String username;
    private final String directDownloadURL;
    private final Algorithm hashAlgorithm;
    private final Algorithm encryptionAlgorithm;
    private final String allocatedFileSystemSize;
    private final String endpointAppVersion;
    private final String toolsVersion;
    private final String fileSystemVersion;
    /**
     * Not final and left out of equals and hashCode, so changing it on an info held in a hash set
     * does not move it; it is 0 until set.
     */
    private long lastServerSyncDate;

    /**
     * Takes the fields in the order they are declared, with no checks, so any of the references
     * may be null.
     */
    public EndpointInfo(String seosId, boolean personalized, int environmentCode, String username,
                        String directDownloadURL, Algorithm hashAlgorithm, Algorithm encryptionAlgorithm,
                        String allocatedFileSystemSize, String endpointAppVersion, String toolsVersion,
                        String fileSystemVersion) {
        this.seosId = seosId;
        this.personalized = personalized;
        this.environmentCode = environmentCode;
        this.username = username;
        this.directDownloadURL = directDownloadURL;
        this.hashAlgorithm = hashAlgorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.allocatedFileSystemSize = allocatedFileSystemSize;
        this.endpointAppVersion = endpointAppVersion;
        this.toolsVersion = toolsVersion;
        this.fileSystemVersion = fileSystemVersion;
    }

    public String getSeosId() {
        return seosId;
    }

    public boolean isPersonalized() {
        return personalized;
    }

    /** The code of the environment that set the endpoint up. */
    public int getEnvironmentCode() {
        return environmentCode;
    }

    public String getUsername() {
        return username;
    }

    public String getDirectDownloadURL() {
        return directDownloadURL;
    }

    public Algorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    public Algorithm getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getAllocatedFileSystemSize() {
        return allocatedFileSystemSize;
    }

    public String getEndpointAppVersion() {
        return endpointAppVersion;
    }

    public String getToolsVersion() {
        return toolsVersion;
    }

    public String getFileSystemVersion() {
        return fileSystemVersion;
    }

    public long getLastServerSyncDate() {
        return lastServerSyncDate;
    }

    /** Sets when the endpoint last synced with the server (milliseconds since the epoch). */
    public void setLastServerSyncDate(long lastServerSyncDate) {
        this.lastServerSyncDate = lastServerSyncDate;
    }

    @Override
    public boolean equals(Object other) {
        // An identity match returns at once; otherwise anything that is not an EndpointInfo, null
        // included, is unequal.
        if (this == other) {
            return true;
        }
        if (!(other instanceof EndpointInfo)) {
            return false;
        }
        EndpointInfo that = (EndpointInfo) other;
        // The primitives are compared first with ==, then the references with Objects.equals,
        // which counts two nulls as equal, so two infos with null usernames can still be equal.
        return personalized == that.personalized && environmentCode == that.environmentCode
                && Objects.equals(seosId, that.seosId) && Objects.equals(username, that.username)
                && Objects.equals(directDownloadURL, that.directDownloadURL)
                && Objects.equals(hashAlgorithm, that.hashAlgorithm)
                && Objects.equals(encryptionAlgorithm, that.encryptionAlgorithm)
                && Objects.equals(allocatedFileSystemSize, that.allocatedFileSystemSize)
                && Objects.equals(endpointAppVersion, that.endpointAppVersion)
                && Objects.equals(toolsVersion, that.toolsVersion)
                && Objects.equals(fileSystemVersion, that.fileSystemVersion);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the two primitives and hashes the same eleven fields that equals
        // compares, keeping equal infos at equal hashes; null fields count as 0.
        return Objects.hash(seosId, personalized, environmentCode, username, directDownloadURL,
                hashAlgorithm, encryptionAlgorithm, allocatedFileSystemSize, endpointAppVersion, toolsVersion,
                fileSystemVersion);
    }
}
