// Stands in for the Baidu TTS client's TtsMode (com.baidu.tts.client, not served): the engine's mode.
package com.baidu.tts.client;

public enum TtsMode {
    /**
     * Only MIX is defined in this stub, while Baidu's TtsMode also has ONLINE.
     */
    MIX
}
