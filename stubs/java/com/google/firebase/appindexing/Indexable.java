// Stand-in for Firebase App Indexing's Indexable and its builders (see FirebaseAppIndex): an entry
// of the index with its type, name, url, image, metadata and named links to other entries.
package com.google.firebase.appindexing;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Indexable {
    private final String type;
    private final String name;
    private final String url;
    private final String image;
    private final boolean worksOffline;
    private final Map<String, Indexable[]> properties;

    private Indexable(Builder builder) {
        type = builder.type;
        name = builder.name;
        url = builder.url;
        image = builder.image;
        worksOffline = builder.worksOffline;
        properties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.properties));
    }

    /**
     * Getters that the real Indexable, an interface, does not have; they let tests read entries
     * back.
     */
    public String getType() { return type; }
    public String getName() { return name; }
    public String getUrl() { return url; }
    public String getImage() { return image; }
    public boolean worksOffline() { return worksOffline; }
    public Map<String, Indexable[]> getProperties() { return properties; }

    public static class Builder {
        private final String type;
        private String name;
        private String url;
        private String image;
        private boolean worksOffline;
        private final Map<String, Indexable[]> properties = new LinkedHashMap<>();

        public Builder(String type) {
            this.type = type;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public Builder setMetadata(Metadata.Builder metadata) {
            this.worksOffline = metadata.worksOffline;
            return this;
        }

        public Builder put(String key, Indexable... values) throws FirebaseAppIndexingInvalidArgumentException {
            if (key == null || values == null) {
                throw new FirebaseAppIndexingInvalidArgumentException("key and values must be set");
            }
            properties.put(key, values);
            return this;
        }

        public Indexable build() {
            return new Indexable(this);
        }
    }

    public interface Metadata {
        class Builder {
            private boolean worksOffline;

            public Builder setWorksOffline(boolean worksOffline) {
                this.worksOffline = worksOffline;
                return this;
            }
        }
    }
}
