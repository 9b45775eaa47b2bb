package cn.dalroro.university.lib.launch.update;

import java.io.Serializable;

/**
 * The update server's answer to checkUpdate: whether a newer build exists, whether it is forced,
 * and the build's version, change log, file URL and file MD5. silence "1" asks for a background
 * download.
 */
public class UpdateBean implements Serializable {

    public boolean update;
    public boolean forceUpdate;
    public String silence;
    public String versionName;
    public String versionCode;
    public String changelog;
    public String fileUrl;
    public String fileMd5;

    public boolean isUpdate() {
        return update;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    @Override
    public String toString() {
        return "UpdateBean{update=" + update + ", forceUpdate=" + forceUpdate + ", silence=" + silence
                + ", versionName=" + versionName + ", versionCode=" + versionCode + ", fileUrl=" + fileUrl + "}";
    }
}
