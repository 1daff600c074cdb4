/*
 * Holds a log file count and an array of entries, each entry a name and a type string, through
 * plain getters and setters with no checks.
 */
package net.zaltatro.uuwifi.bean;

/**
 * The device's list of log files.
 */
public class DeviceLogFileBean {

    private int file_num;
    /**
     * Null until setFiles is called, and the getter returns this same array rather than a copy.
     * Nothing in the class keeps its length equal to file_num, since the two are set separately.
     */
    private LogFile[] files;

    public int getFile_num() {
        return file_num;
    }

    public void setFile_num(int file_num) {
        this.file_num = file_num;
    }

    public LogFile[] getFiles() {
        return files;
    }

    public void setFiles(LogFile[] files) {
        this.files = files;
    }

    /**
     * One log file on the device.
     */
    public static class LogFile {

        private String name;
        private String type;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
