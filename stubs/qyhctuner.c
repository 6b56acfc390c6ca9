/*
 * Stand-in for the app's native DSP engine (libqyhctuner), which the project does not hold.
 * A small working replacement behind the JNI methods that com.seldaria.app.AudioEngineNative declares:
 * YIN pitch detection on windows of mono float samples, note and string matching against the loaded
 * tuning profiles, lock detection, and a sine reference tone mixed with an optional WAV sample.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define WINDOW 2048
#define MAX_TUNINGS 32
#define MAX_STRINGS 12
#define MAX_DRUMS 16
#define MIN_HZ 60.0
#define MAX_HZ 1200.0
#define LEVEL_THRESHOLD 0.01f
#define LOCK_CENTS 5.0f

enum { IDLE = 0, LISTENING = 1, DETECTED = 2, LOCKED = 3, FINISHED = 4 };

static const char *NOTE_NAMES[12] = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
/* Windows in tune before LOCKED, by sensitivity preset code: SLUGGISH, SLOW, NORMAL, FAST, INSTANT. */
static const int LOCK_WINDOWS[5] = {8, 5, 3, 2, 1};

typedef struct {
    char id[64];
    int count;
    int midi[MAX_STRINGS];
} Tuning;

typedef struct {
    pthread_mutex_t lock;
    int initialized, sampleRate, bufferSize;
    Tuning tunings[MAX_TUNINGS];
    int tuningCount, selectedTuning, selectedString;
    int started, stableWindows, lockedMask;
    float window[WINDOW];
    int filled;
    float a4, gainDb, maxGainDb, aecNotchHz;
    int sensitivity, agc, lineEnhancer, bypass, pauseFrames;
    jobject callback;
    int tonePlaying;
    float toneHz;
    double tonePhase;
    float *sample;
    int sampleLength, sampleFileRate, samplePlaying;
    double samplePos;
    int drum, referenceDrum, drumSemitones[MAX_DRUMS];
} Engine;

typedef struct {
    int state, octave, matched, targetOctave;
    const char *note, *targetNote;
    float frequency, cents, confidence, targetFrequency;
} Reading;

static Engine *E(jlong handle) { return (Engine *) (intptr_t) handle; }

static float midiToHz(float a4, int midi) { return a4 * powf(2.0f, (midi - 69) / 12.0f); }

/* ---- Profile JSON: a small parser that keeps each {"tuning": {"id": ...}, "strings": [...]} ---- */

typedef struct { const char *p, *end; int ok; } Json;

static void skipWs(Json *j) { while (j->p < j->end && (*j->p == ' ' || *j->p == '\n' || *j->p == '\r' || *j->p == '\t')) j->p++; }

static int parseString(Json *j, char *out, int cap) {
    skipWs(j);
    if (j->p >= j->end || *j->p != '"') return j->ok = 0;
    int n = 0;
    for (j->p++; j->p < j->end && *j->p != '"'; j->p++) {
        if (*j->p == '\\' && j->p + 1 < j->end) j->p++;
        if (out && n < cap - 1) out[n++] = *j->p;
    }
    if (out) out[n] = 0;
    if (j->p >= j->end) return j->ok = 0;
    j->p++;
    return 1;
}

static int parseValue(Json *j, Engine *e, const char *key, Tuning *t);

/* Parses an object; within a tuning entry, "tuning" gives the id and "strings" the notes. */
static int parseObject(Json *j, Engine *e, const char *parentKey, Tuning *t) {
    Tuning own;
    int isEntry = 0;
    char noteName[8] = "";
    int octave = -100;
    memset(&own, 0, sizeof own);
    j->p++;
    skipWs(j);
    if (j->p < j->end && *j->p == '}') { j->p++; return 1; }
    while (j->ok) {
        char key[64];
        if (!parseString(j, key, sizeof key)) return 0;
        skipWs(j);
        if (j->p >= j->end || *j->p != ':') return j->ok = 0;
        j->p++;
        skipWs(j);
        if (strcmp(key, "tuning") == 0 || strcmp(key, "strings") == 0) isEntry = 1;
        if (parentKey && strcmp(parentKey, "tuning") == 0 && strcmp(key, "id") == 0) {
            if (!parseString(j, t->id, sizeof t->id)) return 0;
        } else if (parentKey && strcmp(parentKey, "strings") == 0 && strcmp(key, "noteName") == 0) {
            if (!parseString(j, noteName, sizeof noteName)) return 0;
        } else if (parentKey && strcmp(parentKey, "strings") == 0 && strcmp(key, "octave") == 0) {
            octave = (int) strtol(j->p, (char **) &j->p, 10);
        } else if (!parseValue(j, e, key, isEntry ? &own : t)) {
            return 0;
        }
        skipWs(j);
        if (j->p < j->end && *j->p == ',') { j->p++; continue; }
        if (j->p < j->end && *j->p == '}') { j->p++; break; }
        return j->ok = 0;
    }
    if (parentKey && strcmp(parentKey, "strings") == 0 && t && t->count < MAX_STRINGS) {
        for (int n = 0; n < 12; n++) {
            if (strcmp(noteName, NOTE_NAMES[n]) == 0 && octave > -100) t->midi[t->count++] = n + (octave + 1) * 12;
        }
    }
    if (isEntry && own.id[0] && e->tuningCount < MAX_TUNINGS) e->tunings[e->tuningCount++] = own;
    return j->ok;
}

static int parseValue(Json *j, Engine *e, const char *key, Tuning *t) {
    skipWs(j);
    if (j->p >= j->end) return j->ok = 0;
    char c = *j->p;
    if (c == '{') return parseObject(j, e, key, t);
    if (c == '"') return parseString(j, NULL, 0);
    if (c == '[') {
        j->p++;
        skipWs(j);
        if (j->p < j->end && *j->p == ']') { j->p++; return 1; }
        while (parseValue(j, e, key, t)) {
            skipWs(j);
            if (j->p < j->end && *j->p == ',') { j->p++; continue; }
            if (j->p < j->end && *j->p == ']') { j->p++; return 1; }
            return j->ok = 0;
        }
        return 0;
    }
    const char *start = j->p;
    while (j->p < j->end && strchr(",}] \n\r\t", *j->p) == NULL) j->p++;
    return j->ok = j->p > start;
}

/* ---- Pitch ---- */

/* YIN: returns the fundamental in Hz (0 when none) and sets the confidence. */
static float detectPitch(const float *x, int sampleRate, float *confidence) {
    int tauMin = (int) (sampleRate / MAX_HZ), tauMax = (int) (sampleRate / MIN_HZ);
    if (tauMax >= WINDOW / 2) tauMax = WINDOW / 2 - 1;
    int w = WINDOW - tauMax;
    static __thread float d[WINDOW];
    float running = 0;
    d[0] = 1;
    for (int tau = 1; tau <= tauMax; tau++) {
        float sum = 0;
        for (int i = 0; i < w; i++) {
            float diff = x[i] - x[i + tau];
            sum += diff * diff;
        }
        running += sum;
        d[tau] = running > 0 ? sum * tau / running : 1;
    }
    int best = -1;
    for (int tau = tauMin; tau < tauMax; tau++) {
        if (d[tau] < 0.15f) {
            while (tau + 1 < tauMax && d[tau + 1] < d[tau]) tau++;
            best = tau;
            break;
        }
    }
    if (best < 0) { *confidence = 0; return 0; }
    float a = d[best - 1], b = d[best], c = d[best + 1];
    float denom = a - 2 * b + c;
    float shift = denom != 0 ? 0.5f * (a - c) / denom : 0;
    *confidence = fminf(1.0f, fmaxf(0.0f, 1.0f - b));
    return sampleRate / (best + shift);
}

static void processWindow(Engine *e, Reading *r) {
    float *x = e->window;
    float gain = powf(10.0f, e->gainDb / 20.0f), sum = 0;
    for (int i = 0; i < WINDOW; i++) { x[i] *= gain; sum += x[i] * x[i]; }
    float rms = sqrtf(sum / WINDOW);
    memset(r, 0, sizeof *r);
    r->note = r->targetNote = "";
    r->matched = -1;
    r->state = LISTENING;
    if (rms < LEVEL_THRESHOLD) { e->stableWindows = 0; return; }
    if (e->agc && !e->bypass) {
        float agcGain = fminf(0.25f / rms, powf(10.0f, e->maxGainDb / 20.0f));
        for (int i = 0; i < WINDOW; i++) x[i] *= agcGain;
    }
    float hz = detectPitch(x, e->sampleRate, &r->confidence);
    if (hz < MIN_HZ || hz > MAX_HZ) { e->stableWindows = 0; return; }

    int nearest = (int) lroundf(69 + 12 * log2f(hz / e->a4));
    Tuning *t = e->selectedTuning >= 0 ? &e->tunings[e->selectedTuning] : NULL;
    int target = nearest;
    if (t && t->count > 0) {
        int s = e->selectedString;
        if (s < 0 || s >= t->count) {
            float bestDistance = INFINITY;
            for (int i = 0; i < t->count; i++) {
                float distance = fabsf(log2f(hz / midiToHz(e->a4, t->midi[i])));
                if (distance < bestDistance) { bestDistance = distance; s = i; }
            }
        }
        r->matched = s;
        target = t->midi[s];
    }
    r->frequency = hz;
    r->note = NOTE_NAMES[nearest % 12];
    r->octave = nearest / 12 - 1;
    r->targetNote = NOTE_NAMES[target % 12];
    r->targetOctave = target / 12 - 1;
    r->targetFrequency = midiToHz(e->a4, target);
    r->cents = 1200.0f * log2f(hz / r->targetFrequency);
    r->state = DETECTED;
    if (fabsf(r->cents) <= LOCK_CENTS) {
        if (++e->stableWindows >= LOCK_WINDOWS[e->sensitivity]) {
            r->state = LOCKED;
            if (r->matched >= 0) e->lockedMask |= 1 << r->matched;
        }
    } else {
        e->stableWindows = 0;
    }
    if (t && t->count > 0 && e->lockedMask == (1 << t->count) - 1) r->state = FINISHED;
}

static void report(JNIEnv *env, jobject callback, const Reading *r) {
    if (!callback) return;
    jclass cls = (*env)->GetObjectClass(env, callback);
    jmethodID m = (*env)->GetMethodID(env, cls, "onTuningUpdate", "(ILjava/lang/String;IFFFILjava/lang/String;IF)V");
    jstring note = (*env)->NewStringUTF(env, r->note), target = (*env)->NewStringUTF(env, r->targetNote);
    (*env)->CallVoidMethod(env, callback, m, r->state, note, r->octave, r->frequency, r->cents, r->confidence,
                           r->matched, target, r->targetOctave, r->targetFrequency);
    (*env)->DeleteLocalRef(env, note);
    (*env)->DeleteLocalRef(env, target);
    (*env)->DeleteLocalRef(env, cls);
}

static void push(JNIEnv *env, Engine *e, const float *data, int length) {
    for (int i = 0; i < length; i++) {
        Reading r;
        jobject callback = NULL;
        pthread_mutex_lock(&e->lock);
        if (!e->started) { pthread_mutex_unlock(&e->lock); return; }
        e->window[e->filled++] = data[i];
        if (e->filled == WINDOW) {
            e->filled = 0;
            processWindow(e, &r);
            if (e->callback) callback = (*env)->NewLocalRef(env, e->callback);
        }
        pthread_mutex_unlock(&e->lock);
        if (callback) {
            report(env, callback, &r);
            (*env)->DeleteLocalRef(env, callback);
        }
    }
}

/* ---- WAV: 16-bit PCM, mono or stereo, kept as mono floats ---- */

static uint32_t le32(const uint8_t *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24; }
static uint16_t le16(const uint8_t *p) { return p[0] | p[1] << 8; }

static int loadWav(Engine *e, const uint8_t *b, size_t n) {
    if (n < 12 || memcmp(b, "RIFF", 4) != 0 || memcmp(b + 8, "WAVE", 4) != 0) return 0;
    int channels = 0, bits = 0, format = 0, rate = 0;
    for (size_t at = 12; at + 8 <= n;) {
        uint32_t size = le32(b + at + 4);
        const uint8_t *body = b + at + 8;
        if (size > n - at - 8) size = (uint32_t) (n - at - 8);
        if (memcmp(b + at, "fmt ", 4) == 0 && size >= 16) {
            format = le16(body);
            channels = le16(body + 2);
            rate = (int) le32(body + 4);
            bits = le16(body + 14);
        } else if (memcmp(b + at, "data", 4) == 0) {
            if (format != 1 || bits != 16 || (channels != 1 && channels != 2) || rate <= 0) return 0;
            int frames = (int) (size / (2 * channels));
            float *samples = malloc(sizeof(float) * (frames > 0 ? frames : 1));
            for (int f = 0; f < frames; f++) {
                float sum = 0;
                for (int c = 0; c < channels; c++) sum += (int16_t) le16(body + 2 * (f * channels + c)) / 32768.0f;
                samples[f] = sum / channels;
            }
            free(e->sample);
            e->sample = samples;
            e->sampleLength = frames;
            e->sampleFileRate = rate;
            e->samplePlaying = 0;
            return 1;
        }
        at += 8 + size + (size & 1);
    }
    return 0;
}

/* ---- JNI ---- */

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_seldaria_app_AudioEngineNative_##name
#define LOCKED_BLOCK(h, block) do { Engine *e = E(h); if (!e) break; pthread_mutex_lock(&e->lock); block; pthread_mutex_unlock(&e->lock); } while (0)

FN(jlong, nativeCreate)(JNIEnv *env, jobject self) {
    Engine *e = calloc(1, sizeof(Engine));
    pthread_mutex_init(&e->lock, NULL);
    e->a4 = 440.0f;
    e->sensitivity = 2;
    e->maxGainDb = 30.0f;
    e->selectedTuning = -1;
    e->selectedString = -1;
    e->drum = e->referenceDrum = -1;
    return (jlong) (intptr_t) e;
}

FN(void, nativeDestroy)(JNIEnv *env, jobject self, jlong h) {
    Engine *e = E(h);
    if (!e) return;
    if (e->callback) (*env)->DeleteGlobalRef(env, e->callback);
    free(e->sample);
    pthread_mutex_destroy(&e->lock);
    free(e);
}

FN(jboolean, nativeInitialize)(JNIEnv *env, jobject self, jlong h, jint sampleRate, jint bufferSize) {
    Engine *e = E(h);
    if (!e || sampleRate <= 0 || bufferSize <= 0) return JNI_FALSE;
    LOCKED_BLOCK(h, { e->sampleRate = sampleRate; e->bufferSize = bufferSize; e->initialized = 1; });
    return JNI_TRUE;
}

FN(void, nativeShutdown)(JNIEnv *env, jobject self, jlong h) { LOCKED_BLOCK(h, { e->initialized = 0; e->started = 0; }); }
FN(jboolean, nativeIsInitialized)(JNIEnv *env, jobject self, jlong h) { return E(h) && E(h)->initialized; }
FN(jint, nativeGetSampleRate)(JNIEnv *env, jobject self, jlong h) { return E(h) && E(h)->initialized ? E(h)->sampleRate : 0; }

FN(jboolean, nativeLoadProfileJson)(JNIEnv *env, jobject self, jlong h, jstring json) {
    Engine *e = E(h);
    if (!e || !json) return JNI_FALSE;
    const char *text = (*env)->GetStringUTFChars(env, json, NULL);
    Engine parsed;
    parsed.tuningCount = 0;
    Json j = {text, text + strlen(text), 1};
    int ok = parseValue(&j, &parsed, NULL, NULL);
    skipWs(&j);
    ok = ok && j.p == j.end && parsed.tuningCount > 0;
    (*env)->ReleaseStringUTFChars(env, json, text);
    if (!ok) return JNI_FALSE;
    LOCKED_BLOCK(h, {
        memcpy(e->tunings, parsed.tunings, sizeof parsed.tunings);
        e->tuningCount = parsed.tuningCount;
        e->selectedTuning = -1;
    });
    return JNI_TRUE;
}

FN(jboolean, nativeSelectTuning)(JNIEnv *env, jobject self, jlong h, jstring id) {
    Engine *e = E(h);
    if (!e || !id) return JNI_FALSE;
    const char *text = (*env)->GetStringUTFChars(env, id, NULL);
    int found = -1;
    pthread_mutex_lock(&e->lock);
    for (int i = 0; i < e->tuningCount; i++) if (strcmp(e->tunings[i].id, text) == 0) found = i;
    if (found >= 0) {
        e->selectedTuning = found;
        e->selectedString = -1;
        e->lockedMask = 0;
        e->stableWindows = 0;
    }
    pthread_mutex_unlock(&e->lock);
    (*env)->ReleaseStringUTFChars(env, id, text);
    return found >= 0;
}

FN(void, nativeStartTuning)(JNIEnv *env, jobject self, jlong h) {
    LOCKED_BLOCK(h, { e->started = 1; e->filled = 0; e->stableWindows = 0; e->lockedMask = 0; });
}

FN(void, nativeStopTuning)(JNIEnv *env, jobject self, jlong h) {
    Engine *e = E(h);
    if (!e) return;
    jobject callback = NULL;
    pthread_mutex_lock(&e->lock);
    e->started = 0;
    if (e->callback) callback = (*env)->NewLocalRef(env, e->callback);
    pthread_mutex_unlock(&e->lock);
    Reading idle = {IDLE, 0, -1, 0, "", "", 0, 0, 0, 0};
    if (callback) { report(env, callback, &idle); (*env)->DeleteLocalRef(env, callback); }
}

FN(void, nativeResetTuning)(JNIEnv *env, jobject self, jlong h) {
    LOCKED_BLOCK(h, { e->filled = 0; e->stableWindows = 0; e->lockedMask = 0; });
}

FN(void, nativeSelectString)(JNIEnv *env, jobject self, jlong h, jint index) { LOCKED_BLOCK(h, { e->selectedString = index; e->stableWindows = 0; }); }
FN(void, nativeSelectDrum)(JNIEnv *env, jobject self, jlong h, jint index) { LOCKED_BLOCK(h, { e->drum = index; }); }
FN(void, nativeSetReferenceDrum)(JNIEnv *env, jobject self, jlong h, jint index) { LOCKED_BLOCK(h, { e->referenceDrum = index; }); }

FN(void, nativeSetDrumRelativeSemitones)(JNIEnv *env, jobject self, jlong h, jint drum, jint semitones) {
    if (drum >= 0 && drum < MAX_DRUMS) LOCKED_BLOCK(h, { e->drumSemitones[drum] = semitones; });
}

FN(jint, nativeGetDrumRelativeSemitones)(JNIEnv *env, jobject self, jlong h, jint drum) {
    return E(h) && drum >= 0 && drum < MAX_DRUMS ? E(h)->drumSemitones[drum] : 0;
}

FN(void, nativeSetA4Frequency)(JNIEnv *env, jobject self, jlong h, jfloat hz) { if (hz > 0) LOCKED_BLOCK(h, { e->a4 = hz; }); }
FN(jfloat, nativeGetA4Frequency)(JNIEnv *env, jobject self, jlong h) { return E(h) ? E(h)->a4 : 440.0f; }

FN(void, nativePushAudio)(JNIEnv *env, jobject self, jlong h, jfloatArray data, jint length) {
    Engine *e = E(h);
    if (!e || !data) return;
    jsize size = (*env)->GetArrayLength(env, data);
    if (length > size) length = size;
    float *copy = malloc(sizeof(float) * (length > 0 ? length : 1));
    (*env)->GetFloatArrayRegion(env, data, 0, length, copy);
    push(env, e, copy, length);
    free(copy);
}

FN(void, nativePushAudioDirect)(JNIEnv *env, jobject self, jlong h, jobject buffer, jint length) {
    Engine *e = E(h);
    float *data = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (!e || !data) return;
    jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
    push(env, e, data, length < capacity ? length : (int) capacity);
}

FN(void, nativeRenderOutput)(JNIEnv *env, jobject self, jlong h, jobject buffer, jint frames) {
    Engine *e = E(h);
    float *out = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (!e || !out) return;
    jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
    if (frames > capacity) frames = (jint) capacity;
    pthread_mutex_lock(&e->lock);
    int rate = e->sampleRate > 0 ? e->sampleRate : 44100;
    for (int i = 0; i < frames; i++) {
        float v = 0;
        if (e->tonePlaying) {
            v += 0.5f * (float) sin(e->tonePhase);
            e->tonePhase = fmod(e->tonePhase + 2 * M_PI * e->toneHz / rate, 2 * M_PI);
        }
        if (e->samplePlaying) {
            int at = (int) e->samplePos;
            if (at >= e->sampleLength) e->samplePlaying = 0;
            else { v += e->sample[at]; e->samplePos += (double) e->sampleFileRate / rate; }
        }
        out[i] = fmaxf(-1.0f, fminf(1.0f, v));
    }
    pthread_mutex_unlock(&e->lock);
}

FN(void, nativePlayReferenceTone)(JNIEnv *env, jobject self, jlong h, jfloat hz) {
    if (hz > 0) LOCKED_BLOCK(h, { e->toneHz = hz; e->tonePlaying = 1; });
}
FN(void, nativeStopReferenceTone)(JNIEnv *env, jobject self, jlong h) { LOCKED_BLOCK(h, { e->tonePlaying = 0; e->tonePhase = 0; }); }
FN(jboolean, nativeIsReferenceTonePlaying)(JNIEnv *env, jobject self, jlong h) { return E(h) && E(h)->tonePlaying; }

FN(jboolean, nativeLoadReferenceSample)(JNIEnv *env, jobject self, jlong h, jbyteArray data) {
    Engine *e = E(h);
    if (!e || !data) return JNI_FALSE;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int ok;
    pthread_mutex_lock(&e->lock);
    ok = loadWav(e, (const uint8_t *) bytes, (size_t) n);
    pthread_mutex_unlock(&e->lock);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return ok;
}

FN(void, nativePlayReferenceSample)(JNIEnv *env, jobject self, jlong h) {
    LOCKED_BLOCK(h, { if (e->sample) { e->samplePlaying = 1; e->samplePos = 0; } });
}
FN(void, nativeStopReferenceSample)(JNIEnv *env, jobject self, jlong h) { LOCKED_BLOCK(h, { e->samplePlaying = 0; }); }
FN(jboolean, nativeIsSamplePlaying)(JNIEnv *env, jobject self, jlong h) { return E(h) && E(h)->samplePlaying; }
FN(jboolean, nativeIsSampleLoaded)(JNIEnv *env, jobject self, jlong h) { return E(h) && E(h)->sample != NULL; }

FN(void, nativeSetSensitivityPreset)(JNIEnv *env, jobject self, jlong h, jint preset) {
    if (preset >= 0 && preset <= 4) LOCKED_BLOCK(h, { e->sensitivity = preset; });
}
FN(void, nativeSetInputGain)(JNIEnv *env, jobject self, jlong h, jfloat db) { LOCKED_BLOCK(h, { e->gainDb = db; }); }
FN(void, nativeSetAgcMode)(JNIEnv *env, jobject self, jlong h, jboolean on) { LOCKED_BLOCK(h, { e->agc = on; }); }
FN(void, nativeSetLineEnhancer)(JNIEnv *env, jobject self, jlong h, jboolean on) { LOCKED_BLOCK(h, { e->lineEnhancer = on; }); }
FN(void, nativeSetDiagnosticBypass)(JNIEnv *env, jobject self, jlong h, jboolean on) { LOCKED_BLOCK(h, { e->bypass = on; }); }
FN(void, nativeSetMaxGainDb)(JNIEnv *env, jobject self, jlong h, jfloat db) { LOCKED_BLOCK(h, { e->maxGainDb = db; }); }
FN(void, nativeSetPauseFrames)(JNIEnv *env, jobject self, jlong h, jint frames) { LOCKED_BLOCK(h, { e->pauseFrames = frames; }); }
FN(void, nativeSetAecNotchFreq)(JNIEnv *env, jobject self, jlong h, jfloat hz) { LOCKED_BLOCK(h, { e->aecNotchHz = hz; }); }

FN(void, nativeSetTuningCallback)(JNIEnv *env, jobject self, jlong h, jobject callback) {
    Engine *e = E(h);
    if (!e) return;
    jobject ref = callback ? (*env)->NewGlobalRef(env, callback) : NULL;
    pthread_mutex_lock(&e->lock);
    jobject old = e->callback;
    e->callback = ref;
    pthread_mutex_unlock(&e->lock);
    if (old) (*env)->DeleteGlobalRef(env, old);
}
