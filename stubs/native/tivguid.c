/*
 * Stand-in for the native GUID library tivguid (not the product): the JNI functions of
 * com.syrerio.srm.guid.TivGuid. generateGuid fills the first 16 elements of the array with a new
 * random GUID, one byte (0 to 255) an element; writeGuid stores those 16 bytes in the file that
 * the environment variable TIVGUID_FILE names ($HOME/.tivguid otherwise); readGuid fills the
 * array from that file. Each returns 0 on success, and a non-zero code otherwise.
 */
#include <errno.h>
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define GUID_LENGTH 16

enum { GUID_OK, GUID_SHORT_ARRAY, GUID_NO_RANDOM, GUID_NOT_STORED, GUID_IO_ERROR };

static const char *guid_file(char *buffer, size_t size)
{
    const char *name = getenv("TIVGUID_FILE");
    const char *home = getenv("HOME");

    if (name != NULL && *name != '\0') {
        return name;
    }
    snprintf(buffer, size, "%s/.tivguid", home != NULL ? home : ".");
    return buffer;
}

static int short_array(JNIEnv *env, jintArray guid)
{
    return guid == NULL || (*env)->GetArrayLength(env, guid) < GUID_LENGTH;
}

static void set_bytes(JNIEnv *env, jintArray guid, const unsigned char *bytes)
{
    jint values[GUID_LENGTH];
    int i;

    for (i = 0; i < GUID_LENGTH; i++) {
        values[i] = bytes[i];
    }
    (*env)->SetIntArrayRegion(env, guid, 0, GUID_LENGTH, values);
}

JNIEXPORT jint JNICALL Java_com_syrerio_srm_guid_TivGuid_generateGuid(JNIEnv *env, jobject self, jintArray guid)
{
    unsigned char bytes[GUID_LENGTH];
    size_t n;
    FILE *random;

    if (short_array(env, guid)) {
        return GUID_SHORT_ARRAY;
    }
    random = fopen("/dev/urandom", "rb");
    if (random == NULL) {
        return GUID_NO_RANDOM;
    }
    n = fread(bytes, 1, GUID_LENGTH, random);
    fclose(random);
    if (n != GUID_LENGTH) {
        return GUID_NO_RANDOM;
    }
    bytes[6] = (bytes[6] & 0x0f) | 0x40; /* version 4: random */
    bytes[8] = (bytes[8] & 0x3f) | 0x80; /* the variant of RFC 4122 */
    set_bytes(env, guid, bytes);
    return GUID_OK;
}

JNIEXPORT jint JNICALL Java_com_syrerio_srm_guid_TivGuid_writeGuid(JNIEnv *env, jobject self, jintArray guid)
{
    jint values[GUID_LENGTH];
    unsigned char bytes[GUID_LENGTH];
    char buffer[4096];
    FILE *out;
    int i;
    int rc;

    if (short_array(env, guid)) {
        return GUID_SHORT_ARRAY;
    }
    (*env)->GetIntArrayRegion(env, guid, 0, GUID_LENGTH, values);
    for (i = 0; i < GUID_LENGTH; i++) {
        bytes[i] = (unsigned char) values[i];
    }
    out = fopen(guid_file(buffer, sizeof(buffer)), "wb");
    if (out == NULL) {
        return GUID_IO_ERROR;
    }
    rc = fwrite(bytes, 1, GUID_LENGTH, out) == GUID_LENGTH ? GUID_OK : GUID_IO_ERROR;
    if (fclose(out) != 0) {
        rc = GUID_IO_ERROR;
    }
    return rc;
}

JNIEXPORT jint JNICALL Java_com_syrerio_srm_guid_TivGuid_readGuid(JNIEnv *env, jobject self, jintArray guid)
{
    unsigned char bytes[GUID_LENGTH];
    char buffer[4096];
    size_t n;
    FILE *in;

    if (short_array(env, guid)) {
        return GUID_SHORT_ARRAY;
    }
    in = fopen(guid_file(buffer, sizeof(buffer)), "rb");
    if (in == NULL) {
        return errno == ENOENT ? GUID_NOT_STORED : GUID_IO_ERROR;
    }
    n = fread(bytes, 1, GUID_LENGTH, in);
    fclose(in);
    if (n != GUID_LENGTH) {
        return GUID_NOT_STORED;
    }
    set_bytes(env, guid, bytes);
    return GUID_OK;
}
