// Stand-in for DirectoryChooser's DirectoryChooserConfig (net.rdrei.android.dirchooser 3.2 is served, but it
// needs the old support library and com.gu:option, not served, so it can't run here): the settings that the
// app hands DirectoryChooserActivity in its "config" extra. Written for this app from its callers.
package net.rdrei.android.dirchooser;

import java.io.Serializable;

public final class DirectoryChooserConfig implements Serializable {
    private final String newDirectoryName;
    private final boolean allowReadOnlyDirectory;
    private final boolean allowNewDirectoryNameModification;

    private DirectoryChooserConfig(Builder builder) {
        newDirectoryName = builder.newDirectoryName;
        allowReadOnlyDirectory = builder.allowReadOnlyDirectory;
        allowNewDirectoryNameModification = builder.allowNewDirectoryNameModification;
    }

    public static Builder builder() {
        return new Builder();
    }

    String newDirectoryName() {
        return newDirectoryName;
    }

    boolean allowReadOnlyDirectory() {
        return allowReadOnlyDirectory;
    }

    boolean allowNewDirectoryNameModification() {
        return allowNewDirectoryNameModification;
    }

    public static final class Builder {
        /**
         * When no name is given, this stub keeps an empty name and hides the New folder row, while
         * the library's build() fails.
         */
        private String newDirectoryName = "";
        private boolean allowReadOnlyDirectory;
        private boolean allowNewDirectoryNameModification;

        private Builder() {
        }

        /** The name the "New folder" button gives the folder it creates. */
        public Builder newDirectoryName(String name) {
            newDirectoryName = name;
            return this;
        }

        /** When false, a folder that can't be written can't be selected. */
        public Builder allowReadOnlyDirectory(boolean allow) {
            allowReadOnlyDirectory = allow;
            return this;
        }

        /** When true, the user may edit the new folder's name before creating it. */
        public Builder allowNewDirectoryNameModification(boolean allow) {
            allowNewDirectoryNameModification = allow;
            return this;
        }

        public DirectoryChooserConfig build() {
            return new DirectoryChooserConfig(this);
        }
    }
}
