/*
 * Holder of a growable list of voice posts whose toString shows only their count.
 */
package tkmv.model;

import java.util.ArrayList;

public final class VoiceList {
    public final ArrayList<Voice> voiceList = new ArrayList<>(100);

    @Override
    public final String toString() {
        return "McVoiceList{voiceList=" + this.voiceList.size() + '}';
    }
}
