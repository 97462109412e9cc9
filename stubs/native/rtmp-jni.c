/*
 * Stand-in for the app's native library "rtmp-jni" (librtmp-jni.so), which is not in this tree: the
 * three functions of com.teltavio.lollipop.player.rtmpclient.RTMPMuxer, through which
 * rtmp/audio/RtmpAudioPublisher sends the microphone (push to talk) to an RTMP server. It does the
 * real work over Debian's librtmp (package librtmp-dev; linked with -lrtmp): open connects to the
 * url and publishes its stream, writeAudio sends each AAC buffer as an FLV audio packet, close ends
 * the stream. One stream at a time per process, as the app opens one. Built by build/native.sh.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <librtmp/rtmp.h>
#include <librtmp/log.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static RTMP *rtmp;
static char *url;      /* librtmp keeps pointers into the url it was set up with */
static int configSent; /* the first buffer after open is the encoder's AudioSpecificConfig */

static void end(void) {
    if (rtmp) {
        RTMP_Close(rtmp);
        RTMP_Free(rtmp);
        rtmp = NULL;
    }
    free(url);
    url = NULL;
}

/* Returns 1 when the stream is published, 0 when the server cannot be reached or refuses it. */
JNIEXPORT jint JNICALL Java_com_teltavio_lollipop_player_rtmpclient_RTMPMuxer_open(JNIEnv *env, jobject self, jstring address) {
    const char *chars = (*env)->GetStringUTFChars(env, address, NULL);
    int ok;
    pthread_mutex_lock(&lock);
    end();
    RTMP_LogSetLevel(RTMP_LOGERROR);
    url = strdup(chars);
    rtmp = RTMP_Alloc();
    RTMP_Init(rtmp);
    ok = RTMP_SetupURL(rtmp, url);
    if (ok) {
        RTMP_EnableWrite(rtmp);
        ok = RTMP_Connect(rtmp, NULL) && RTMP_ConnectStream(rtmp, 0);
    }
    if (!ok) end();
    configSent = 0;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, address, chars);
    return ok ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_teltavio_lollipop_player_rtmpclient_RTMPMuxer_close(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    end();
    pthread_mutex_unlock(&lock);
    return 0;
}

/*
 * Sends array[offset, offset + length) as one FLV audio packet (AAC, the app's encoder) at the
 * timestamp the caller passes in flag, in milliseconds from the start of the stream. An ADTS
 * header (the app's "record AAC with header" switch) is stripped, as FLV carries raw AAC. Returns
 * the bytes sent, or -1 when no stream is open or the send fails.
 */
JNIEXPORT jint JNICALL Java_com_teltavio_lollipop_player_rtmpclient_RTMPMuxer_writeAudio(JNIEnv *env, jobject self,
        jbyteArray array, jint offset, jint length, jint flag) {
    RTMPPacket packet;
    jbyte *data;
    int sent = -1;
    if (length <= 0) return 0;
    data = (*env)->GetByteArrayElements(env, array, NULL);
    jbyte *frame = data + offset;
    if (length > 7 && (frame[0] & 0xFF) == 0xFF && (frame[1] & 0xF0) == 0xF0) {
        frame += 7;
        length -= 7;
    }
    pthread_mutex_lock(&lock);
    if (rtmp && RTMP_IsConnected(rtmp) && RTMPPacket_Alloc(&packet, length + 2)) {
        RTMPPacket_Reset(&packet);
        packet.m_packetType = RTMP_PACKET_TYPE_AUDIO;
        packet.m_nChannel = 0x04;
        packet.m_headerType = RTMP_PACKET_SIZE_LARGE;
        packet.m_nTimeStamp = (uint32_t) flag;
        packet.m_hasAbsTimestamp = 0;
        packet.m_nInfoField2 = rtmp->m_stream_id;
        packet.m_nBodySize = length + 2;
        packet.m_body[0] = (char) 0xAF; /* AAC, 44 kHz, 16 bit, stereo: the values FLV fixes for AAC */
        packet.m_body[1] = configSent ? 1 : 0; /* 0: AudioSpecificConfig, 1: raw frame */
        memcpy(packet.m_body + 2, frame, length);
        if (RTMP_SendPacket(rtmp, &packet, FALSE)) {
            sent = length;
            configSent = 1;
        }
        RTMPPacket_Free(&packet);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, array, data, JNI_ABORT);
    return sent;
}
