package com.realsil.sdk.bbpro.tts;

/** A text-to-speech engine that makes the voice prompts; the engines extend it. */
public abstract class BaseTtsEngine {
}
