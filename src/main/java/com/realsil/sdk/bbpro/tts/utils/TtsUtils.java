/*
 * Encodes the prompt's PCM into an ADTS AAC file with FFmpeg through JavaCPP. The samples are read
 * whole, scaled to float and fed one encoder frame at a time, and every packet the encoder yields
 * is written behind its own ADTS header. The codec context, frame and packet are native objects,
 * freed in finally whatever fails. Any negative FFmpeg return becomes an IOException that names
 * the failed step.
 */
package com.realsil.sdk.bbpro.tts.utils;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avutil.AVDictionary;
import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.javacpp.FloatPointer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;

import static org.bytedeco.ffmpeg.global.avcodec.AV_CODEC_ID_AAC;
import static org.bytedeco.ffmpeg.global.avcodec.av_packet_alloc;
import static org.bytedeco.ffmpeg.global.avcodec.av_packet_free;
import static org.bytedeco.ffmpeg.global.avcodec.av_packet_unref;
import static org.bytedeco.ffmpeg.global.avcodec.avcodec_alloc_context3;
import static org.bytedeco.ffmpeg.global.avcodec.avcodec_find_encoder;
import static org.bytedeco.ffmpeg.global.avcodec.avcodec_free_context;
import static org.bytedeco.ffmpeg.global.avcodec.avcodec_open2;
import static org.bytedeco.ffmpeg.global.avcodec.avcodec_receive_packet;
import static org.bytedeco.ffmpeg.global.avcodec.avcodec_send_frame;
import static org.bytedeco.ffmpeg.global.avutil.AV_SAMPLE_FMT_FLTP;
import static org.bytedeco.ffmpeg.global.avutil.av_channel_layout_copy;
import static org.bytedeco.ffmpeg.global.avutil.av_channel_layout_default;
import static org.bytedeco.ffmpeg.global.avutil.av_frame_alloc;
import static org.bytedeco.ffmpeg.global.avutil.av_frame_free;
import static org.bytedeco.ffmpeg.global.avutil.av_frame_get_buffer;
import static org.bytedeco.ffmpeg.global.avutil.av_frame_make_writable;

/** File helpers of the voice prompts. */
public final class TtsUtils {
    /** ADTS sampling-frequency indexes, from 96 kHz down. */
    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    private TtsUtils() {
    }

    public static boolean deleteFile(File file) {
        // Returns false when the file is null or absent, as well as when the delete fails.
        return file != null && file.exists() && file.delete();
    }

    /**
     * Encodes 16-bit mono little-endian PCM as AAC-LC (FFmpeg's AAC encoder) into an ADTS stream,
     * one 7-byte ADTS header before each AAC frame.
     */
    public static void pcm2Aac(File pcmFile, File aacFile, int sampleRate, int bitRate) throws IOException {
        // The whole file is read into memory, and the short view ignores a trailing odd byte.
        ShortBuffer pcm = ByteBuffer.wrap(Files.readAllBytes(pcmFile.toPath()))
                .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        AVCodec codec = avcodec_find_encoder(AV_CODEC_ID_AAC);
        AVCodecContext context = avcodec_alloc_context3(codec);
        AVFrame frame = av_frame_alloc();
        AVPacket packet = av_packet_alloc();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(aacFile))) {
            // Planar float is the sample format FFmpeg's native AAC encoder takes, hence the
            // conversion below.
            context.sample_fmt(AV_SAMPLE_FMT_FLTP);
            context.sample_rate(sampleRate);
            context.bit_rate(bitRate);
            av_channel_layout_default(context.ch_layout(), 1);
            check(avcodec_open2(context, codec, (AVDictionary) null), "open AAC encoder");
            // The encoder sets frame_size on open (1024 samples for AAC), and every frame but the
            // last must hold exactly that many samples.
            int frameSize = context.frame_size();
            frame.nb_samples(frameSize);
            frame.format(AV_SAMPLE_FMT_FLTP);
            frame.sample_rate(sampleRate);
            av_channel_layout_copy(frame.ch_layout(), context.ch_layout());
            check(av_frame_get_buffer(frame, 0), "allocate frame");
            float[] samples = new float[frameSize];
            long pts = 0;
            while (pcm.hasRemaining()) {
                int n = Math.min(frameSize, pcm.remaining());
                for (int i = 0; i < n; i++) {
                    // Scales a signed 16-bit sample into [-1, 1): -32768 becomes -1.0 and 16384
                    // becomes 0.5.
                    samples[i] = pcm.get() / 32768f;
                }
                check(av_frame_make_writable(frame), "frame");
                // Copies into plane 0, the only plane of a mono planar frame. The
                // av_frame_make_writable call before it keeps a buffer the encoder still holds
                // from being overwritten.
                new FloatPointer(frame.data(0)).capacity(n).put(samples, 0, n);
                // Only the last frame may be short; for example, 2500 samples give frames of 1024,
                // 1024 and 452.
                frame.nb_samples(n);
                // pts counts samples, so the frames get 0, 1024, 2048 and so on.
                frame.pts(pts);
                pts += n;
                check(avcodec_send_frame(context, frame), "encode");
                // Drains after every frame because the encoder may buffer input before it returns
                // any packet.
                drain(context, packet, out, sampleRate);
            }
            // A null frame puts the encoder into flush mode, and the last drain collects the
            // packets it still holds.
            check(avcodec_send_frame(context, null), "flush");
            drain(context, packet, out, sampleRate);
        } finally {
            av_packet_free(packet);
            av_frame_free(frame);
            avcodec_free_context(context);
        }
    }

    private static void drain(AVCodecContext context, AVPacket packet, OutputStream out, int sampleRate)
            throws IOException {
        // Stops on any nonzero return, such as needing more input or reaching the end of the
        // stream after the flush.
        while (avcodec_receive_packet(context, packet) == 0) {
            byte[] data = new byte[packet.size()];
            packet.data().get(data);
            // Unref after the copy releases the packet's data so the same AVPacket can be reused.
            av_packet_unref(packet);
            // The ADTS frame length includes the 7 header bytes, so a 300-byte AAC frame gets
            // length 307.
            out.write(adtsHeader(data.length + 7, sampleRate));
            out.write(data);
        }
    }

    /** AAC-LC, one channel, no CRC. */
    private static byte[] adtsHeader(int frameLength, int sampleRate) {
        int rate = 0;
        // Finds the table index of the rate; 16000 gives 8. The rate must be one in the table, or
        // the loop runs past the end and throws ArrayIndexOutOfBoundsException.
        while (ADTS_RATES[rate] != sampleRate) {
            rate++;
        }
        // Packs the sync word 0xFFF with MPEG-4 and no CRC, profile bits 01 for LC, the rate index
        // and channel configuration 1. The 13-bit frame length is split over three bytes, and
        // buffer fullness is 0x7FF. For example, length 307 gives bytes 0x40, 0x26, 0x7F in
        // positions 3 to 5.
        return new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) (1 << 6 | rate << 2), (byte) (1 << 6 | frameLength >> 11),
                (byte) (frameLength >> 3), (byte) ((frameLength & 7) << 5 | 0x1F), (byte) 0xFC};
    }

    private static void check(int result, String step) throws IOException {
        if (result < 0) {
            // Negative results are FFmpeg error codes, and both the step name and the code go into
            // the message.
            throw new IOException(step + " failed: " + result);
        }
    }
}
