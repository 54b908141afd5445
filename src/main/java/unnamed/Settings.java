/*
 * Keeps the sound choice in record 1 of the "settings" record store, one byte that is 1 for on.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class Settings {
    public static boolean soundOn = true;

    // sound is on at the first run
    public static void load() {
        try {
            RecordStore rs = RecordStore.openRecordStore("settings", true);
            // With no record yet sound is on; any failure is logged and leaves soundOn as it was.
            soundOn = rs.getNumRecords() == 0 || rs.getRecord(1)[0] == 1;
            rs.closeRecordStore();
        } catch (Exception e) {
            GameUtil.logError("settings:" + e);
        }
    }

    public static void save() {
        byte[] rec = { (byte) (soundOn ? 1 : 0) };
        try {
            RecordStore rs = RecordStore.openRecordStore("settings", true);
            // The first record added to the store gets id 1, the one load reads.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, rec, 0, 1);
            } else {
                rs.addRecord(rec, 0, 1);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            GameUtil.logError("settings:" + e);
        }
    }
}
