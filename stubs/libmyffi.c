/*
 * Stand-in for the JNI helper libmyffi that neoe.textfrog.interprete.LibNative loads from
 * elsewhere, written from its callers (FFI, Lib): opens C libraries and calls their functions
 * through Debian's libffi.
 *
 * Types, one character each: c (signed) and b (unsigned) 1 byte, s 2, i 4, l 8, f float,
 * d double, * pointer, v void (return only). The arguments lie back to back from argsAddr, without
 * padding, little-endian. The result comes back as a long: integers sign-extended, a float or
 * double as its bits, void as 0.
 */
#include <dlfcn.h>
#include <ffi.h>
#include <jni.h>
#include <stdint.h>
#include <string.h>

static ffi_type *type_of(char c, int *size) {
	switch (c) {
	case 'c': *size = 1; return &ffi_type_sint8;
	case 'b': *size = 1; return &ffi_type_uint8;
	case 's': *size = 2; return &ffi_type_sint16;
	case 'i': *size = 4; return &ffi_type_sint32;
	case 'f': *size = 4; return &ffi_type_float;
	case 'l': *size = 8; return &ffi_type_sint64;
	case 'd': *size = 8; return &ffi_type_double;
	case '*': *size = 8; return &ffi_type_pointer;
	case 'v': *size = 0; return &ffi_type_void;
	}
	return NULL;
}

static void throw_error(JNIEnv *env, const char *msg) {
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), msg);
}

/* dlopen keeps each library's handle open: the addresses it gives stay valid */
JNIEXPORT jlong JNICALL Java_neoe_textfrog_interprete_LibNative_findFunc(JNIEnv *env, jclass cls,
		jstring libName, jstring funcName) {
	const char *lib = (*env)->GetStringUTFChars(env, libName, NULL);
	const char *fn = (*env)->GetStringUTFChars(env, funcName, NULL);
	void *h = dlopen(lib, RTLD_NOW | RTLD_GLOBAL);
	void *sym = h ? dlsym(h, fn) : NULL;
	(*env)->ReleaseStringUTFChars(env, libName, lib);
	(*env)->ReleaseStringUTFChars(env, funcName, fn);
	return (jlong) (intptr_t) sym;
}

JNIEXPORT jlong JNICALL Java_neoe_textfrog_interprete_LibNative_myffiCall(JNIEnv *env, jclass cls,
		jlong addr, jstring fargs, jlong argsAddr) {
	const char *sig = (*env)->GetStringUTFChars(env, fargs, NULL);
	int n = (int) strlen(sig) - 1, size, off = 0, i;
	if (n < 0 || n > 64) {
		(*env)->ReleaseStringUTFChars(env, fargs, sig);
		throw_error(env, "bad signature");
		return 0;
	}
	ffi_type *rtype = type_of(sig[0], &size), *atypes[64];
	uint64_t slots[64];
	void *values[64];
	char bad = rtype ? 0 : sig[0];
	for (i = 0; i < n && !bad; i++) {
		atypes[i] = type_of(sig[i + 1], &size);
		if (!atypes[i] || size == 0) {
			bad = sig[i + 1];
			break;
		}
		slots[i] = 0;
		memcpy(&slots[i], (char *) (intptr_t) argsAddr + off, size);
		values[i] = &slots[i];
		off += size;
	}
	(*env)->ReleaseStringUTFChars(env, fargs, sig);
	if (bad) {
		char msg[32] = "bad type letter ";
		msg[16] = bad;
		throw_error(env, msg);
		return 0;
	}
	ffi_cif cif;
	if (ffi_prep_cif(&cif, FFI_DEFAULT_ABI, n, rtype, atypes) != FFI_OK) {
		throw_error(env, "ffi_prep_cif failed");
		return 0;
	}
	union { ffi_arg a; ffi_sarg s; float f; double d; void *p; int64_t l; } r;
	memset(&r, 0, sizeof r);
	ffi_call(&cif, FFI_FN((void *) (intptr_t) addr), &r, values);
	jlong bits = 0;
	switch (rtype->type) {
	case FFI_TYPE_VOID: return 0;
	case FFI_TYPE_FLOAT: memcpy(&bits, &r.f, 4); return bits;
	case FFI_TYPE_DOUBLE: memcpy(&bits, &r.d, 8); return bits;
	case FFI_TYPE_UINT8: return (jlong) (uint8_t) r.a;
	case FFI_TYPE_SINT8: return (jlong) (int8_t) r.s;
	case FFI_TYPE_SINT16: return (jlong) (int16_t) r.s;
	case FFI_TYPE_SINT32: return (jlong) (int32_t) r.s;
	case FFI_TYPE_POINTER: return (jlong) (intptr_t) r.p;
	}
	return (jlong) r.l;
}
