/*
 * Stand-in for the native libraries of the modelling tool (TAU) behind the JNI classes of
 * com.torlavex.tau. It is not the tool: models, applications, workspaces and projects live in
 * this process's memory, models are read and written in the stand-in's own XML text form, and
 * pictures are one-line placeholder files. A handle (CppObjectWrapper.instance) is the address of
 * an object here; objects are never freed, so a handle stays valid after delete().
 */
#include <ctype.h>
#include <pwd.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include "com_torlavex_tau_ITtdEntityImpl.h"
#include "com_torlavex_tau_ITtdExpressionImpl.h"
#include "com_torlavex_tau_ITtdModelAccessImpl.h"
#include "com_torlavex_tau_ITtdModelImpl.h"
#include "com_torlavex_tau_ITtdPresentationElementImpl.h"
#include "com_torlavex_tau_ITtdProjectImpl.h"
#include "com_torlavex_tau_ITtdResourceImpl.h"
#include "com_torlavex_tau_ITtdStudioAccessImpl.h"
#include "com_torlavex_tau_ITtdSymbolImpl.h"
#include "com_torlavex_tau_ITtdWorkspaceImpl.h"
#include "com_torlavex_tau_TauAccess.h"
#include "com_torlavex_tau_TauModelAPI.h"
#include "com_torlavex_tau_VersionInfo.h"

#define C(name) "com/torlavex/tau/" #name
#define FN(ret, cls, name, ...) JNIEXPORT ret JNICALL Java_com_torlavex_tau_##cls##_##name(JNIEnv *e, jobject o, ##__VA_ARGS__)
#define ENT(ret, name, ...) FN(ret, ITtdEntityImpl, name, ##__VA_ARGS__)
/* the receiver, refused with APIError once deleted (r: what to return then) */
#define SELF(r) Ent *x = H(e, o); if (x->dead) { err(e, "%s is deleted", x->meta); return r; }
#define VERSION "4.3"

typedef struct Ent Ent;
typedef struct { char *s; Ent *e; } Item; /* a value, or an entity (owned or referenced) */
typedef struct { char *name; Item *it; int n; } Feat;
struct Ent { char *meta, *of; const char *cls; char guid[40]; Ent *model, *owner; Feat **f; int nf, dead, ro; };
typedef struct { Ent **v; int n; } Vec;
typedef struct { char *b; size_t n; } Buf;

static Vec all;                      /* every entity and object made */
static Ent *modelaccess, *selection, *tau; /* model access, located entity, started applications */
static Ent PEND;                     /* marks a reference not yet found again while decoding */

static void push(Vec *v, Ent *x) { v->v = realloc(v->v, (v->n + 1) * sizeof *v->v); v->v[v->n++] = x; }
static int ends(const char *s, const char *t) { size_t n = strlen(s), k = strlen(t); return n >= k && !strcmp(s + n - k, t); }
static int eq(const char *a, const char *b) { return a && b && !strcmp(a, b); }

static const char *clsof(const char *m) {
	return !strcmp(m, "Model") ? C(ITtdModelImpl) : !strcmp(m, "Resource") ? C(ITtdResourceImpl)
		: ends(m, "Expression") ? C(ITtdExpressionImpl) : ends(m, "Symbol") ? C(ITtdSymbolImpl)
		: !strcmp(m, "Diagram") || ends(m, "Line") ? C(ITtdPresentationElementImpl) : C(ITtdEntityImpl);
}

static void newguid(char *g) {
	static unsigned long long n;
	snprintf(g, 40, "{%08X-%04X-%04X-%04X-%012llX}", (unsigned)time(NULL), (unsigned)getpid() & 0xFFFF,
		(unsigned)rand() & 0xFFFF, (unsigned)rand() & 0xFFFF, ++n);
}

static Ent *mk(const char *meta, Ent *model, const char *cls) {
	Ent *x = calloc(1, sizeof *x);
	x->meta = strdup(meta);
	x->model = model;
	x->cls = cls ? cls : clsof(meta);
	newguid(x->guid);
	push(&all, x);
	return x;
}

static Ent *newmodel(void) { Ent *m = mk("Model", NULL, NULL); return m->model = m; }

static Feat *feat(Ent *x, const char *name, int make) {
	for (int i = 0; i < x->nf; i++) if (!strcmp(x->f[i]->name, name)) return x->f[i];
	if (!make) return NULL;
	x->f = realloc(x->f, (x->nf + 1) * sizeof *x->f);
	Feat *p = x->f[x->nf++] = calloc(1, sizeof *p);
	p->name = strdup(name);
	return p;
}

static void ins(Feat *p, int i, Item v) {
	if (i < 0 || i > p->n) i = p->n;
	p->it = realloc(p->it, (p->n + 1) * sizeof *p->it);
	memmove(p->it + i + 1, p->it + i, (p->n - i) * sizeof *p->it);
	p->it[i] = v;
	p->n++;
}

static void del(Feat *p, int i) { free(p->it[i].s); memmove(p->it + i, p->it + i + 1, (--p->n - i) * sizeof *p->it); }
static int find(Feat *p, Ent *y) { for (int i = 0; p && i < p->n; i++) if (!p->it[i].s && p->it[i].e == y) return i; return -1; }
static const char *getv(Ent *x, const char *f, int i) { Feat *p = feat(x, f, 0); return p && i >= 0 && i < p->n ? p->it[i].s : NULL; }
static Ent *gete(Ent *x, const char *f, int i) { Feat *p = feat(x, f, 0); return p && i >= 0 && i < p->n && !p->it[i].s ? p->it[i].e : NULL; }
static int owned(Ent *x, const char *f, Ent *c) { return c && c != &PEND && c->owner == x && eq(c->of, f); }
/* the first entity of a feature whose value f is v */
static Ent *withv(Feat *p, const char *f, const char *v) { for (int j = 0; p && j < p->n; j++) if (p->it[j].e && eq(getv(p->it[j].e, f, 0), v)) return p->it[j].e; return NULL; }

/* sets item 0 of a feature */
static void set0(Ent *x, const char *f, Item v) {
	Feat *p = feat(x, f, 1);
	if (p->n) del(p, 0);
	ins(p, 0, v);
}
static void setv(Ent *x, const char *f, const char *v) { set0(x, f, (Item){strdup(v), NULL}); }
static void setint(Ent *x, const char *f, int v) { char b[16]; snprintf(b, sizeof b, "%d", v); setv(x, f, b); }

static Ent *own(Ent *o, const char *f, Ent *c, int i) {
	c->owner = o;
	c->of = strdup(f);
	ins(feat(o, f, 1), i, (Item){NULL, c});
	return c;
}

static void unlinkent(Ent *c) {
	if (!c->owner) return;
	Feat *p = feat(c->owner, c->of, 0);
	int i = find(p, c);
	if (i >= 0) del(p, i);
	free(c->of);
	c->owner = NULL;
	c->of = NULL;
}

static void mark(Ent *x) {
	x->dead = 1;
	for (int i = 0; i < x->nf; i++) for (int j = 0; j < x->f[i]->n; j++)
		if (owned(x, x->f[i]->name, x->f[i]->it[j].e)) mark(x->f[i]->it[j].e);
}

/* deletes x and what it owns, and drops every reference to them */
static void kill(Ent *x) {
	unlinkent(x);
	mark(x);
	for (int k = 0; k < all.n; k++) for (int i = 0; i < all.v[k]->nf; i++) {
		Feat *p = all.v[k]->f[i];
		for (int j = 0; j < p->n; j++) if (p->it[j].e && p->it[j].e->dead) del(p, j--);
	}
	if (selection && selection->dead) selection = NULL;
}

static Ent *byguid(Ent *m, const char *g) {
	for (int k = 0; k < all.n; k++) if (!all.v[k]->dead && all.v[k]->model == m && eq(all.v[k]->guid, g)) return all.v[k];
	return NULL;
}

static Ent *byname(Ent *x, const char *name) {
	for (int i = 0; i < x->nf; i++) for (int j = 0; j < x->f[i]->n; j++) {
		Ent *c = x->f[i]->it[j].e, *r;
		if (!owned(x, x->f[i]->name, c)) continue;
		if (eq(getv(c, "Name", 0), name)) return c;
		if ((r = byname(c, name))) return r;
	}
	return NULL;
}

static char *desc(Ent *x, char *b) {
	const char *n = getv(x, "Name", 0);
	snprintf(b, 256, n ? "%s %s" : "%s", x->meta, n);
	return b;
}

/* ---- JNI helpers ---- */

static void err(JNIEnv *e, const char *fmt, ...) {
	char b[1024];
	va_list a;
	va_start(a, fmt);
	vsnprintf(b, sizeof b, fmt, a);
	va_end(a);
	(*e)->ThrowNew(e, (*e)->FindClass(e, C(APIError)), b);
}

static Ent *H(JNIEnv *e, jobject o) {
	if (!o) return NULL;
	jfieldID f = (*e)->GetFieldID(e, (*e)->FindClass(e, C(CppObjectWrapper)), "instance", "J");
	return (Ent *)(intptr_t)(*e)->GetLongField(e, o, f);
}

static jobject W(JNIEnv *e, Ent *x) {
	if (!x) return NULL;
	jclass c = (*e)->FindClass(e, x->cls);
	return (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(J)V"), (jlong)(intptr_t)x);
}

/* a Java string as a C string, kept until 16 more are taken */
static char *S(JNIEnv *e, jstring s) {
	static char *ring[16];
	static int k;
	if (!s) return NULL;
	const char *u = (*e)->GetStringUTFChars(e, s, NULL);
	k = (k + 1) % 16;
	free(ring[k]);
	ring[k] = strdup(u);
	(*e)->ReleaseStringUTFChars(e, s, u);
	return ring[k];
}

static jstring J(JNIEnv *e, const char *s) { return s ? (*e)->NewStringUTF(e, s) : NULL; }

static jobject L(JNIEnv *e, Vec *v) {
	jclass c = (*e)->FindClass(e, "java/util/ArrayList");
	jobject l = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
	jmethodID add = (*e)->GetMethodID(e, c, "add", "(Ljava/lang/Object;)Z");
	for (int i = 0; i < v->n; i++) {
		jobject w = W(e, v->v[i]);
		(*e)->CallBooleanMethod(e, l, add, w);
		(*e)->DeleteLocalRef(e, w);
	}
	free(v->v);
	return l;
}

/* ---- text form: <E m="meta" g="guid" f="feature"> with <V f=".">value</V>, <R f="." g="."/> and owned <E> in order ---- */

static void catn(Buf *b, const char *s, size_t n) {
	b->b = realloc(b->b, b->n + n + 1);
	memcpy(b->b + b->n, s, n);
	b->n += n;
	b->b[b->n] = 0;
}

static void catf(Buf *b, const char *fmt, ...) {
	char t[256];
	va_list a;
	va_start(a, fmt);
	vsnprintf(t, sizeof t, fmt, a);
	va_end(a);
	catn(b, t, strlen(t));
}

static const char *ESC[] = {"&lt;", "<", "&gt;", ">", "&quot;", "\"", "&amp;", "&", NULL};

static void esc(Buf *b, const char *s) {
	for (; *s; s++) {
		int k = 0;
		while (ESC[k] && *ESC[k + 1] != *s) k += 2;
		if (ESC[k]) catn(b, ESC[k], strlen(ESC[k])); else catn(b, s, 1);
	}
}

static void enc(Buf *b, Ent *x, int d) {
	catf(b, "%*s<E m=\"", 2 * d, "");
	esc(b, x->meta);
	catf(b, "\" g=\"%s\"", x->guid);
	if (x->of) { catf(b, " f=\""); esc(b, x->of); catf(b, "\""); }
	catf(b, ">\n");
	for (int i = 0; i < x->nf; i++) for (int j = 0; j < x->f[i]->n; j++) {
		Feat *p = x->f[i];
		Item it = p->it[j];
		if (owned(x, p->name, it.e)) { enc(b, it.e, d + 1); continue; }
		if (!it.s && !it.e) continue;
		catf(b, "%*s<%c f=\"", 2 * d + 2, "", it.s ? 'V' : 'R');
		esc(b, p->name);
		if (it.s) { catf(b, "\">"); esc(b, it.s); catf(b, "</V>\n"); }
		else catf(b, "\" g=\"%s\"/>\n", it.e->guid);
	}
	catf(b, "%*s</E>\n", 2 * d, "");
}

typedef struct { const char *p; Ent *m; Vec made; char **old; int bad; } Rd;

static int lit(Rd *r, const char *s) {
	while (isspace((unsigned char)*r->p)) r->p++;
	if (strncmp(r->p, s, strlen(s))) return 0;
	r->p += strlen(s);
	return 1;
}

/* the text up to the end character, unescaped */
static char *txt(Rd *r, char end) {
	Buf b = {0};
	catn(&b, "", 0);
	while (*r->p && *r->p != end) {
		int k = 0;
		while (*r->p == '&' && ESC[k] && strncmp(r->p, ESC[k], strlen(ESC[k]))) k += 2;
		if (*r->p != '&') catn(&b, r->p++, 1);
		else if (!ESC[k]) break;
		else { catn(&b, ESC[k + 1], 1); r->p += strlen(ESC[k]); }
	}
	if (*r->p == end) r->p++; else r->bad = 1;
	return b.b;
}

static char *attr(Rd *r, const char *name) {
	char k[8];
	snprintf(k, sizeof k, "%s=\"", name);
	if (!lit(r, k)) r->bad = 1;
	return r->bad ? strdup("") : txt(r, '"');
}

/* one <E> element, after its "<E"; owned by owner in feature of, or in its own f */
static Ent *dec(Rd *r, Ent *owner, const char *of) {
	char *m = attr(r, "m"), *g = attr(r, "g"), *f = NULL;
	while (isspace((unsigned char)*r->p)) r->p++;
	if (!strncmp(r->p, "f=", 2)) f = attr(r, "f");
	if (!lit(r, ">") || !*m || (owner && !of && !f)) r->bad = 1;
	Ent *x = mk(m, r->m, NULL);
	if (!byguid(r->m, g)) snprintf(x->guid, sizeof x->guid, "%s", g);
	push(&r->made, x);
	r->old = realloc(r->old, r->made.n * sizeof *r->old);
	r->old[r->made.n - 1] = g;
	if (owner) own(owner, of ? of : f ? f : "", x, -1);
	free(m);
	free(f);
	while (!r->bad && !lit(r, "</E>")) {
		if (lit(r, "<V")) {
			char *n = attr(r, "f");
			if (!lit(r, ">")) r->bad = 1;
			char *v = txt(r, '<');
			if (!lit(r, "/V>")) r->bad = 1;
			ins(feat(x, n, 1), -1, (Item){v, NULL});
			free(n);
		} else if (lit(r, "<R")) {
			char *n = attr(r, "f");
			ins(feat(x, n, 1), -1, (Item){attr(r, "g"), &PEND});
			if (!lit(r, "/>")) r->bad = 1;
			free(n);
		} else if (lit(r, "<E")) dec(r, x, NULL);
		else r->bad = 1;
	}
	return x;
}

/* decodes text into new entities of model m, the top ones owned by res in Entity or listed in top */
static int decode(Ent *m, const char *t, Ent *res, Vec *top) {
	Rd r = {t, m};
	while (!r.bad && lit(&r, "<E")) {
		Ent *x = dec(&r, res, "Entity");
		if (top) push(top, x);
	}
	if (*r.p) r.bad = 1;
	for (int k = 0; k < r.made.n; k++) {
		Ent *x = r.made.v[k];
		for (int i = 0; !r.bad && i < x->nf; i++) for (int j = 0; j < x->f[i]->n; j++) {
			Item *it = &x->f[i]->it[j];
			if (it->e != &PEND) continue;
			Ent *y = NULL;
			for (int q = 0; q < r.made.n && !y; q++) if (eq(r.old[q], it->s)) y = r.made.v[q];
			if (!y) y = byguid(m, it->s);
			free(it->s);
			*it = (Item){NULL, y};
			if (!y) del(x->f[i], j--);
		}
		if (r.bad && !x->dead) kill(x);
		free(r.old[k]);
	}
	free(r.old);
	free(r.made.v);
	if (r.bad && top) top->n = 0;
	return !r.bad;
}

/* all that a stream gives, empty for none */
static char *drain(FILE *f) {
	Buf b = {0};
	char t[4096];
	size_t n;
	catn(&b, "", 0);
	while (f && (n = fread(t, 1, sizeof t, f)) > 0) catn(&b, t, n);
	return b.b;
}

static char *slurp(const char *path) {
	FILE *f = path ? fopen(path, "rb") : NULL;
	if (!f) return NULL;
	char *t = drain(f);
	fclose(f);
	return t;
}

/* reads a model file into a resource; the reason when it fails */
static const char *readinto(Ent *res, const char *path) {
	char *t = slurp(path);
	int ok = t && decode(res->model, t, res, NULL);
	free(t);
	return !t ? "cannot be read" : ok ? NULL : "cannot be decoded";
}

static Ent *newres(Ent *m, const char *path) {
	Ent *r = own(m, "Resource", mk("Resource", m, NULL), -1);
	setv(r, "FileName", path);
	return r;
}

static Ent *loadres(JNIEnv *e, Ent *m, const char *path) {
	Ent *r = newres(m, path);
	const char *why = readinto(r, path);
	if (!why) return r;
	kill(r);
	err(e, "%s %s", path, why);
	return NULL;
}

static int saveres(JNIEnv *e, Ent *r) {
	const char *path = getv(r, "FileName", 0);
	Feat *p = feat(r, "Entity", 0);
	Buf b = {0};
	FILE *f;
	if (r->model->ro) return err(e, "The model is read-only"), 0;
	catn(&b, "", 0);
	for (int j = 0; p && j < p->n; j++) if (owned(r, "Entity", p->it[j].e)) enc(&b, p->it[j].e, 0);
	if (!path || !(f = fopen(path, "w"))) return free(b.b), err(e, "%s cannot be written", path), 0;
	fputs(b.b, f);
	fclose(f);
	free(b.b);
	return 1;
}

static void say(const char *fmt, ...) {
	va_list a;
	va_start(a, fmt);
	vprintf(fmt, a);
	va_end(a);
	fflush(stdout);
}

/* ---- per class: the class's fixed GUID, and finalize, which has nothing to free ---- */
#define CLASS(cls, g) \
	FN(void, cls, finalize) {} \
	JNIEXPORT jstring JNICALL Java_com_torlavex_tau_##cls##_getGUID(JNIEnv *e, jclass c) { return J(e, g); }
CLASS(ITtdEntityImpl, "{6C1D0A01-3B0E-4E51-9F3A-0D1C2B3A4E01}")
CLASS(ITtdExpressionImpl, "{6C1D0A02-3B0E-4E51-9F3A-0D1C2B3A4E02}")
CLASS(ITtdModelAccessImpl, "{6C1D0A03-3B0E-4E51-9F3A-0D1C2B3A4E03}")
CLASS(ITtdModelImpl, "{6C1D0A04-3B0E-4E51-9F3A-0D1C2B3A4E04}")
CLASS(ITtdPresentationElementImpl, "{6C1D0A05-3B0E-4E51-9F3A-0D1C2B3A4E05}")
CLASS(ITtdProjectImpl, "{6C1D0A06-3B0E-4E51-9F3A-0D1C2B3A4E06}")
CLASS(ITtdResourceImpl, "{6C1D0A07-3B0E-4E51-9F3A-0D1C2B3A4E07}")
CLASS(ITtdStudioAccessImpl, "{6C1D0A08-3B0E-4E51-9F3A-0D1C2B3A4E08}")
CLASS(ITtdSymbolImpl, "{6C1D0A09-3B0E-4E51-9F3A-0D1C2B3A4E09}")
CLASS(ITtdWorkspaceImpl, "{6C1D0A0A-3B0E-4E51-9F3A-0D1C2B3A4E0A}")

/* ---- TauModelAPI ---- */

FN(void, TauModelAPI, intializeModelAccess) { if (!modelaccess) modelaccess = mk("ModelAccess", NULL, C(ITtdModelAccessImpl)); }
FN(jobject, TauModelAPI, getModelAccess) { return W(e, modelaccess); }
FN(void, TauModelAPI, finalizeModelAccess) { modelaccess = NULL; }

/* ---- ITtdModelAccess ---- */

FN(jobject, ITtdModelAccessImpl, createModel) { return W(e, newmodel()); }

FN(jobject, ITtdModelAccessImpl, loadFile, jstring path, jboolean ro) {
	Ent *m = newmodel();
	if (!loadres(e, m, S(e, path))) return kill(m), NULL;
	m->ro = ro;
	return W(e, m);
}

FN(jobject, ITtdModelAccessImpl, loadProject, jstring path, jboolean parse, jobject messages) {
	char *t = slurp(S(e, path)), *dir = strdup(S(e, path)), *save, *line;
	if (!t) return free(dir), err(e, "%s cannot be read", S(e, path)), NULL;
	*(strrchr(dir, '/') ? strrchr(dir, '/') : dir) = 0;
	Ent *m = newmodel();
	jmethodID add = messages ? (*e)->GetMethodID(e, (*e)->GetObjectClass(e, messages), "add", "(Ljava/lang/String;)V") : NULL;
	for (line = strtok_r(t, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save)) {
		char file[4096];
		const char *why;
		snprintf(file, sizeof file, *line == '/' || !*dir ? "%s%s" : "%s/%s", *line == '/' ? "" : dir, line);
		if (!parse || !(why = readinto(newres(m, file), file))) continue;
		if (!messages) continue;
		char msg[4200];
		snprintf(msg, sizeof msg, "%s %s", file, why);
		jobject s = J(e, msg);
		(*e)->CallVoidMethod(e, messages, add, s);
		if ((*e)->ExceptionCheck(e)) break;
	}
	free(t);
	free(dir);
	return W(e, m);
}

FN(void, ITtdModelAccessImpl, writeMessage, jstring text) { say("%s\n", S(e, text)); }

/* ---- ITtdModel ---- */

FN(jobject, ITtdModelImpl, findByGuid, jstring g) { return W(e, byguid(H(e, o), S(e, g))); }

FN(jobject, ITtdModelImpl, New, jstring meta) {
	SELF(NULL)
	char *m = S(e, meta);
	if (!m || !*m) return err(e, "No metaclass"), NULL;
	return W(e, mk(m, x, NULL));
}

static jobject decodelist(JNIEnv *e, Ent *m, const char *t) {
	Vec top = {0};
	if (!t || !decode(m, t, NULL, &top)) return free(top.v), err(e, "Malformed text"), NULL;
	return L(e, &top);
}

FN(jobject, ITtdModelImpl, parse, jstring source, jstring messages) { SELF(NULL) return decodelist(e, x, S(e, source)); }
FN(jobject, ITtdModelImpl, XMLDecode, jstring xml) { SELF(NULL) return decodelist(e, x, S(e, xml)); }

FN(void, ITtdModelImpl, save) {
	SELF()
	Feat *p = feat(x, "Resource", 0);
	if (x->ro) return err(e, "The model is read-only");
	for (int j = 0; p && j < p->n; j++) if (owned(x, "Resource", p->it[j].e) && !saveres(e, p->it[j].e)) return;
}

FN(jobject, ITtdModelImpl, createResource, jstring path) { SELF(NULL) return W(e, newres(x, S(e, path))); }

FN(jobject, ITtdModelImpl, loadFile, jstring path, jboolean urc) {
	SELF(NULL)
	char *fn = S(e, path);
	if (!urc) return W(e, loadres(e, x, fn));
	return W(e, withv(feat(x, "Resource", 0), "FileName", fn));
}

FN(void, ITtdModelImpl, invokeAgent, jobject agent, jobject context, jobject args) {
	char a[256], c[256];
	Ent *g = H(e, agent), *t = H(e, context);
	jstring s = args ? (*e)->CallObjectMethod(e, args, (*e)->GetMethodID(e, (*e)->FindClass(e, "java/lang/Object"), "toString", "()Ljava/lang/String;")) : NULL;
	say("Agent %s invoked on %s with %s\n", g ? desc(g, a) : "none", t ? desc(t, c) : "none", s ? S(e, s) : "[]");
}

FN(void, ITtdResourceImpl, save) { SELF() saveres(e, x); }

/* ---- ITtdEntity ---- */

static void setat(JNIEnv *e, Ent *x, const char *f, int i, Item v) {
	Feat *p = feat(x, f, 1);
	if (i < 0 || i > p->n) return free(v.s), err(e, "Index %d of %s is out of range", i, f);
	if (i < p->n) del(p, i);
	ins(p, i, v);
}

ENT(jstring, getValue, jstring f, jint i) {
	SELF(NULL)
	const char *v = getv(x, S(e, f), i);
	if (!v) err(e, "%s has no value %d of %s", x->meta, i, S(e, f));
	return J(e, v);
}

ENT(void, setValue, jstring f, jstring v, jint i) { SELF() setat(e, x, S(e, f), i, (Item){strdup(v ? S(e, v) : ""), NULL}); }
ENT(jobject, getEntity, jstring f, jint i) { SELF(NULL) return W(e, gete(x, S(e, f), i)); }
ENT(jobject, getReference, jstring f, jint i) { SELF(NULL) return W(e, gete(x, S(e, f), i)); }
ENT(void, setEntity, jstring f, jobject v, jint i) { SELF() setat(e, x, S(e, f), i, (Item){NULL, H(e, v)}); }

ENT(jobject, getEntities, jstring f) {
	SELF(NULL)
	Feat *p = feat(x, S(e, f), 0);
	Vec v = {0};
	for (int j = 0; p && j < p->n; j++) if (p->it[j].e) push(&v, p->it[j].e);
	return L(e, &v);
}

ENT(jobject, getOwner) { return W(e, H(e, o)->owner); }
ENT(jobject, getModel) { return W(e, H(e, o)->model); }
ENT(jstring, getMetaClassName) { return J(e, H(e, o)->meta); }
ENT(jstring, getContainerMetaFeature) { return J(e, H(e, o)->of); }
ENT(jboolean, isKindOf, jstring m) { return eq(S(e, m), "Entity") || (m && ends(H(e, o)->meta, S(e, m))); }
ENT(jobject, findByName, jstring name) { return W(e, byname(H(e, o), S(e, name))); }
ENT(jstring, getDescriptiveName) { char b[256]; return J(e, desc(H(e, o), b)); }

ENT(jobject, getReferingEntities, jstring f) {
	Ent *x = H(e, o);
	char *fn = S(e, f);
	Vec v = {0};
	for (int k = 0; k < all.n; k++)
		if (!all.v[k]->dead && all.v[k]->model == x->model && all.v[k]->model && find(feat(all.v[k], fn, 0), x) >= 0) push(&v, all.v[k]);
	return L(e, &v);
}

static Ent *tagged(Ent *x, const char *key, int make) {
	Feat *p = feat(x, "TaggedValue", 0);
	for (int j = 0; p && j < p->n; j++) if (owned(x, "TaggedValue", p->it[j].e) && eq(getv(p->it[j].e, "Name", 0), key)) return p->it[j].e;
	if (!make) return NULL;
	Ent *t = own(x, "TaggedValue", mk("TaggedValue", x->model, NULL), -1);
	setv(t, "Name", key);
	return t;
}

ENT(jobject, getTaggedValue, jstring key, jboolean create) { SELF(NULL) return W(e, tagged(x, S(e, key), create)); }

ENT(void, setTaggedValue, jstring key, jstring value, jboolean quote) {
	SELF()
	char *v = S(e, value), b[4096];
	snprintf(b, sizeof b, quote ? "\"%s\"" : "%s", v ? v : "");
	setv(tagged(x, S(e, key), 1), "Value", b);
}

ENT(jobject, applyStereotype, jobject st, jobject kind, jobject remain) {
	SELF(NULL)
	if (!st) return err(e, "No stereotype"), NULL;
	ins(feat(x, "Stereotype", 1), -1, (Item){NULL, H(e, st)});
	return st;
}

ENT(jboolean, hasAppliedStereotype, jstring name, jboolean parents) {
	char *n = S(e, name);
	for (Ent *x = H(e, o); x; x = parents ? x->owner : NULL) if (withv(feat(x, "Stereotype", 0), "Name", n)) return JNI_TRUE;
	return JNI_FALSE;
}

ENT(jobject, create, jstring meta, jboolean reuse, jstring f) {
	SELF(NULL)
	char *m = S(e, meta), *fn = S(e, f);
	Feat *p = feat(x, fn ? fn : "", 0);
	if (!m || !*m || !fn) return err(e, "No metaclass or feature"), NULL;
	for (int j = 0; reuse && p && j < p->n; j++) if (owned(x, fn, p->it[j].e) && eq(p->it[j].e->meta, m)) return W(e, p->it[j].e);
	return W(e, own(x, fn, mk(m, x->model, NULL), -1));
}

ENT(jobject, createInstance) {
	SELF(NULL)
	Ent *i = mk("Instance", x->model, NULL);
	set0(i, "Type", (Item){NULL, x});
	return W(e, i);
}

ENT(void, delete) { kill(H(e, o)); }
ENT(void, unlinkFromOwner) { unlinkent(H(e, o)); }

ENT(void, replace, jobject other) {
	Ent *x = H(e, o), *y = H(e, other), *owner = x->owner;
	if (!y || !owner || y == x) return;
	char *f = strdup(x->of);
	unlinkent(y);
	int i = find(feat(owner, f, 0), x);
	unlinkent(x);
	own(owner, f, y, i);
	free(f);
}

ENT(void, move, jobject other, jstring f, jint offset) {
	SELF()
	Ent *y = H(e, other);
	char *fn = S(e, f);
	Feat *p = y && y->owner && fn ? feat(y->owner, fn, 0) : NULL;
	if (find(p, y) < 0 || y == x) return err(e, "The entity to move next to is not in %s", fn);
	unlinkent(x);
	int i = find(p, y) + offset;
	own(y->owner, fn, x, i < 0 ? 0 : i);
}

static Ent *copy(Ent *x, Ent *model, int deep) {
	Ent *c = mk(x->meta, model, x->cls);
	for (int i = 0; i < x->nf; i++) for (int j = 0; j < x->f[i]->n; j++) {
		Feat *p = x->f[i];
		Item it = p->it[j];
		if (owned(x, p->name, it.e)) { if (deep) own(c, p->name, copy(it.e, model, 1), -1); }
		else ins(feat(c, p->name, 1), -1, (Item){it.s ? strdup(it.s) : NULL, it.e});
	}
	return c;
}

ENT(jobject, clone, jboolean deep, jboolean before) {
	SELF(NULL)
	Ent *c = copy(x, x->model, deep);
	if (x->owner) own(x->owner, x->of, c, find(feat(x->owner, x->of, 0), x) + !before);
	return W(e, c);
}

ENT(jstring, unparse) {
	SELF(NULL)
	Buf b = {0};
	enc(&b, x, 0);
	jstring s = J(e, b.b);
	free(b.b);
	return s;
}

ENT(jstring, XMLEncode) { return Java_com_torlavex_tau_ITtdEntityImpl_unparse(e, o); }

static int below(Ent *c, Ent *root) { for (; c; c = c->owner) if (c == root) return 1; return 0; }

static void visit(JNIEnv *e, jobject cb, jmethodID m, Ent *x, int level, Vec *refs, Ent *root) {
	jobject w = W(e, x);
	(*e)->CallVoidMethod(e, cb, m, w, level);
	(*e)->DeleteLocalRef(e, w);
	for (int i = 0; i < x->nf; i++) for (int j = 0; j < x->f[i]->n && !(*e)->ExceptionCheck(e); j++) {
		Ent *c = x->f[i]->it[j].e;
		if (owned(x, x->f[i]->name, c)) visit(e, cb, m, c, level + 1, refs, root);
		else if (c && refs && !below(c, root)) {
			int k = 0;
			while (k < refs->n && refs->v[k] != c) k++;
			if (k == refs->n) push(refs, c);
		}
	}
}

ENT(void, metaVisit, jobject cb, jboolean refs) {
	SELF()
	if (!cb) return err(e, "No visitor");
	jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, cb), "visit", "(L" C(ITtdEntity) ";I)V");
	Vec v = {0};
	visit(e, cb, m, x, 0, refs ? &v : NULL, x);
	for (int k = 0; k < v.n && !(*e)->ExceptionCheck(e); k++) {
		jobject w = W(e, v.v[k]);
		(*e)->CallVoidMethod(e, cb, m, w, -1);
		(*e)->DeleteLocalRef(e, w);
	}
	free(v.v);
}

ENT(void, bind, jstring g) {
	SELF()
	char *s = S(e, g);
	if (!s || !*s) return err(e, "No GUID");
	snprintf(x->guid, sizeof x->guid, "%s", s);
}

ENT(void, locate) { SELF() selection = x; }

/* ---- ITtdExpression ---- */

FN(jobject, ITtdExpressionImpl, getType) { return W(e, gete(H(e, o), "Type", 0)); }

FN(jint, ITtdExpressionImpl, evaluateConstantIntegralExpression) {
	SELF(0)
	const char *v = getv(x, "Value", 0);
	char *end = NULL;
	long n = v ? strtol(v, &end, 10) : 0;
	if (!v || !*v || *end) err(e, "%s is not a constant integral expression", v ? v : "The value");
	return (jint)n;
}

FN(jobject, ITtdExpressionImpl, getInstanceChildExpression, jstring f) {
	SELF(NULL)
	Feat *p = feat(x, S(e, f), 0);
	for (int j = 0; p && j < p->n; j++) if (p->it[j].e && ends(p->it[j].e->meta, "Expression")) return W(e, p->it[j].e);
	return err(e, "No expression in %s", S(e, f)), NULL;
}

/* ---- ITtdPresentationElement and ITtdSymbol: placeholder pictures ---- */

static void picture(JNIEnv *e, jobject o, jstring path, const char *format, int w, int h) {
	SELF()
	char *fn = S(e, path), b[256];
	FILE *f = fn ? fopen(fn, "w") : NULL;
	if (!f) return err(e, "%s cannot be written", fn);
	if (w >= 0) fprintf(f, "%s %dx%d %s\n", format, w, h, desc(x, b));
	else fprintf(f, "%s %s\n", format, desc(x, b));
	fclose(f);
}

FN(void, ITtdPresentationElementImpl, generateEMF, jstring path, jint w, jint h, jboolean embed, jboolean diagram) { picture(e, o, path, "EMF", w, h); }
FN(void, ITtdPresentationElementImpl, generateEMFEx, jstring path, jint w, jint h, jboolean embed, jint quality) { picture(e, o, path, "EMF", w, h); }

FN(void, ITtdPresentationElementImpl, generateImage, jobject format, jstring path) {
	jstring n = format ? (*e)->CallObjectMethod(e, format, (*e)->GetMethodID(e, (*e)->FindClass(e, "java/lang/Enum"), "name", "()Ljava/lang/String;")) : NULL;
	picture(e, o, path, n ? S(e, n) : "EMF", -1, -1);
}

FN(void, ITtdSymbolImpl, setPosition, jint px, jint py) { Ent *x = H(e, o); setint(x, "X", px); setint(x, "Y", py); }
FN(void, ITtdSymbolImpl, setSize, jint w, jint h) { Ent *x = H(e, o); setint(x, "Width", w); setint(x, "Height", h); }

/* ---- ITtdTauAccess: applications of the stand-in started in this process ---- */

static Feat *apps(void) {
	if (!tau) tau = mk("Applications", NULL, C(ITtdEntityImpl));
	return feat(tau, "Application", 1);
}

static jobject applist(JNIEnv *e, int from, int count) {
	Feat *p = apps();
	Vec v = {0};
	for (int j = from; j < p->n && j < from + count; j++) push(&v, p->it[j].e);
	return L(e, &v);
}

FN(jobject, TauAccess, getRunningTauApplications) { return applist(e, 0, apps()->n); }

FN(jobject, TauAccess, getRunningTauApplicationsInRange, jint index, jint count) {
	if (index < 0 || index >= apps()->n) return err(e, "Index %d is out of range", index), NULL;
	return applist(e, index, count);
}

FN(jobject, TauAccess, startNewTauApplication) {
	Feat *p = apps();
	Ent *a = own(tau, "Application", mk("Application", NULL, C(ITtdStudioAccessImpl)), -1);
	setint(a, "PID", p->n);
	own(a, "Properties", mk("Properties", NULL, C(ITtdEntityImpl)), -1);
	return W(e, a);
}

static Ent *props(Ent *a) { return gete(a, "Properties", 0); }

FN(jobject, TauAccess, getTauApplicationWithPID, jint pid) {
	char b[16];
	snprintf(b, sizeof b, "%d", pid);
	return W(e, withv(apps(), "PID", b));
}

FN(jobject, TauAccess, getTauApplicationAtNetworkLocation, jstring host, jint port) {
	Feat *p = apps();
	char b[16], *h = S(e, host);
	snprintf(b, sizeof b, "%d", port);
	for (int j = 0; j < p->n; j++) {
		Ent *q = props(p->it[j].e);
		if (eq(getv(q, "Host", 0), h) && eq(getv(q, "Port", 0), b)) return W(e, p->it[j].e);
	}
	return NULL;
}

/* ---- ITtdStudioAccess ---- */

#define STUDIO(ret, name, ...) FN(ret, ITtdStudioAccessImpl, name, ##__VA_ARGS__)

STUDIO(void, executeNamedCommand, jstring name) { say("Command %s executed\n", S(e, name)); }
STUDIO(void, setProperty, jstring name, jstring value) { setv(props(H(e, o)), S(e, name), value ? S(e, value) : ""); }

STUDIO(jstring, getProperty, jstring name) {
	const char *v = getv(props(H(e, o)), S(e, name), 0);
	if (!v) err(e, "Property %s is not set", S(e, name));
	return J(e, v);
}

STUDIO(jobject, newWorkspace, jstring path) {
	Ent *a = H(e, o), *w = own(a, "Workspace", mk("Workspace", NULL, C(ITtdWorkspaceImpl)), -1);
	setv(w, "Path", S(e, path) ? S(e, path) : "");
	set0(a, "Active", (Item){NULL, w});
	return W(e, w);
}

STUDIO(jobject, openWorkspace, jstring path) {
	Ent *a = H(e, o), *w = withv(feat(a, "Workspace", 0), "Path", S(e, path));
	if (!w) return err(e, "No workspace %s", S(e, path)), NULL;
	set0(a, "Active", (Item){NULL, w});
	return W(e, w);
}

STUDIO(jobject, openProject, jstring path) {
	Ent *w = gete(H(e, o), "Active", 0);
	char *fn = S(e, path), name[1024], *dot;
	if (!w) return err(e, "No active workspace"), NULL;
	if (!fn) return err(e, "No project path"), NULL;
	snprintf(name, sizeof name, "%s", strrchr(fn, '/') ? strrchr(fn, '/') + 1 : fn);
	if ((dot = strrchr(name, '.'))) *dot = 0;
	Ent *p = own(w, "Project", mk("Project", NULL, C(ITtdProjectImpl)), -1);
	setv(p, "Path", fn);
	setv(p, "Name", name);
	set0(p, "Model", (Item){NULL, newmodel()});
	set0(w, "Active", (Item){NULL, p});
	return W(e, p);
}

STUDIO(jobject, getSelection) { return W(e, selection); }
STUDIO(jobject, getWorkspace) { return W(e, gete(H(e, o), "Active", 0)); }

STUDIO(jstring, interpretTclScript, jstring script) {
	char file[] = "/tmp/tauXXXXXX", cmd[64];
	int fd = mkstemp(file);
	char *s = S(e, script);
	if (fd < 0) return err(e, "No temporary file for the script"), NULL;
	if (s) write(fd, s, strlen(s));
	close(fd);
	snprintf(cmd, sizeof cmd, "tclsh %s 2>&1", file);
	FILE *f = popen(cmd, "r");
	char *out = drain(f);
	int status = f ? pclose(f) : -1;
	unlink(file);
	jstring r = status ? (err(e, "Tcl script failed: %s", out), NULL) : J(e, out);
	free(out);
	return r;
}

STUDIO(jstring, getApplicationName) { return J(e, "Modelling tool stand-in"); }
STUDIO(jstring, getApplicationPID) { return J(e, getv(H(e, o), "PID", 0)); }
STUDIO(jstring, getApplicationVersion) { return J(e, VERSION); }
STUDIO(jstring, getApplicationUserName) { struct passwd *p = getpwuid(geteuid()); return J(e, p ? p->pw_name : NULL); }
STUDIO(void, showApplication) { say("Application %s shown\n", getv(H(e, o), "PID", 0)); }

/* ---- ITtdWorkspace and ITtdProject ---- */

FN(jstring, ITtdWorkspaceImpl, getPath) { return J(e, getv(H(e, o), "Path", 0)); }
FN(jobject, ITtdWorkspaceImpl, getActiveProject) { return W(e, gete(H(e, o), "Active", 0)); }
FN(void, ITtdWorkspaceImpl, setActiveProject, jobject p) { set0(H(e, o), "Active", (Item){NULL, H(e, p)}); }

FN(jobject, ITtdWorkspaceImpl, getProject, jstring name) { return W(e, withv(feat(H(e, o), "Project", 0), "Name", S(e, name))); }

FN(jstring, ITtdProjectImpl, getPath) { return J(e, getv(H(e, o), "Path", 0)); }
FN(jstring, ITtdProjectImpl, getName) { return J(e, getv(H(e, o), "Name", 0)); }
FN(jobject, ITtdProjectImpl, getModel) { return W(e, gete(H(e, o), "Model", 0)); }

/* ---- VersionInfo ---- */

FN(jstring, VersionInfo, getVersionString) { return J(e, VERSION); }
FN(jstring, VersionInfo, getProductName) { return J(e, "Modelling tool stand-in"); }
FN(jstring, VersionInfo, getConfiguration) { return J(e, "Core"); }
FN(jstring, VersionInfo, getRegistryCompanyName) { return J(e, "Stand-in"); }
FN(jstring, VersionInfo, getCharacterEncoding) { return J(e, "UTF-8"); }
