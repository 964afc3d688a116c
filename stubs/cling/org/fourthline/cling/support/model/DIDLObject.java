/*
 * Stand-in for Cling's DIDLObject (org.fourthline.cling, not served by any registry): only the
 * members this project calls, plus the setters that make an instance.
 */
package org.fourthline.cling.support.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class DIDLObject {

    /** A DIDL-Lite property: a value under a UPnP name. */
    public static abstract class Property<V> {
        private final V value;

        protected Property(V value) {
            this.value = value;
        }

        public V getValue() {
            return value;
        }

        public static class UPNP {
            public static class ALBUM extends Property<String> {
                public ALBUM(String value) {
                    super(value);
                }
            }

            public static class ALBUM_ART_URI extends Property<URI> {
                public ALBUM_ART_URI(URI value) {
                    super(value);
                }
            }
        }
    }

    /** The upnp:class of an object, such as "object.item.audioItem.musicTrack". */
    public static class Class {
        private final String value;

        public Class(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private String id;
    private String parentID;
    private String title;
    private String creator;
    private Class clazz;
    private List<Res> resources = new ArrayList<>();
    private final List<Property> properties = new ArrayList<>();

    public String getId() {
        return id;
    }

    public DIDLObject setId(String id) {
        this.id = id;
        return this;
    }

    public String getParentID() {
        return parentID;
    }

    public DIDLObject setParentID(String parentID) {
        this.parentID = parentID;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public DIDLObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getCreator() {
        return creator;
    }

    public DIDLObject setCreator(String creator) {
        this.creator = creator;
        return this;
    }

    public Class getClazz() {
        return clazz;
    }

    public DIDLObject setClazz(Class clazz) {
        this.clazz = clazz;
        return this;
    }

    public List<Res> getResources() {
        return resources;
    }

    public DIDLObject addResource(Res res) {
        resources.add(res);
        return this;
    }

    /** The first resource, or null when there is none. */
    public Res getFirstResource() {
        return resources.isEmpty() ? null : resources.get(0);
    }

    public DIDLObject addProperty(Property property) {
        properties.add(property);
        return this;
    }

    /** The value of the first property of that type, or null. */
    @SuppressWarnings("unchecked")
    public <V> V getFirstPropertyValue(java.lang.Class<? extends Property<V>> type) {
        for (Property p : properties) {
            if (type.isInstance(p)) {
                return (V) p.getValue();
            }
        }
        return null;
    }
}
