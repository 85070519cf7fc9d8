// Stand-in for the Google Drive v3 client's model.File (no Drive server here): a file's metadata.
package com.google.api.services.drive.model;

import java.util.List;

public class File {
    private String id;
    private String name;
    private String mimeType;
    private List<String> parents;
    private Boolean trashed;

    public String getId() { return id; }
    public File setId(String id) { this.id = id; return this; }

    public String getName() { return name; }
    public File setName(String name) { this.name = name; return this; }

    public String getMimeType() { return mimeType; }
    public File setMimeType(String mimeType) { this.mimeType = mimeType; return this; }

    public List<String> getParents() { return parents; }
    public File setParents(List<String> parents) { this.parents = parents; return this; }

    public Boolean getTrashed() { return trashed; }
    public File setTrashed(Boolean trashed) { this.trashed = trashed; return this; }
}
