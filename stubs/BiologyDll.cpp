/*
 * Stand-in for BiologyDll, the native face SDK that can't be had here. It exports the functions
 * of com.galsalix.api.BiologyJava that the Java code calls, with the same struct layouts, and hands
 * the work on to OpenCV: faces are found by the Haar cascade of Debian's opencv-data, a feature is
 * the normalised grey face crop, and a score the cosine of two features. The model folder given to
 * the create calls is not read. A feature made from text is kept for the life of the process, as
 * the interface has no call to release it.
 */
#include <opencv2/imgproc.hpp>
#include <opencv2/objdetect.hpp>
#include <cctype>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <map>
#include <set>
#include <string>

#define LJ_OK 0
#define LJ_ERR_HANDLE -1
#define LJ_ERR_PARAM -2
#define LJ_ERR_NOFACE -3
#define LJ_ERR_MODEL -4
#define LJ_FEATURE_SIDE 32
#define LJ_CASCADE "/usr/share/opencv4/haarcascades/haarcascade_frontalface_default.xml"

struct LjRect { int x, y, width, height; };
struct LjPonitf { float x, y; };
struct LjFace {
	LjRect rect;
	float confidence;
	LjPonitf landmarks[5];
	int yaw, pitch, roll, id;
	float quality;
};
struct LjFeature { int len; float data[]; };

static std::map<int, cv::CascadeClassifier> detectors;
static std::set<int> verifiers;
static int next_handle = 1;

// Reads the image as its LjImageType code says (BGR, BGRA, grey) and gives it in grey.
static bool to_grey(int type, const unsigned char* image, int width, int height, cv::Mat& grey) {
	static const int cv_types[] = { CV_8UC3, CV_8UC4, CV_8UC1 };
	static const int codes[] = { cv::COLOR_BGR2GRAY, cv::COLOR_BGRA2GRAY };
	if (type < 0 || type > 2 || !image || width <= 0 || height <= 0)
		return false;
	cv::Mat m(height, width, cv_types[type], (void*) image);
	if (type == 2)
		grey = m.clone();
	else
		cv::cvtColor(m, grey, codes[type]);
	return true;
}

static int find_faces(int handle, int type, const unsigned char* image, int width, int height,
		cv::Mat& grey, std::vector<cv::Rect>& faces, std::vector<double>& weights) {
	std::vector<int> levels;
	auto it = detectors.find(handle);
	if (it == detectors.end())
		return LJ_ERR_HANDLE;
	if (!to_grey(type, image, width, height, grey))
		return LJ_ERR_PARAM;
	it->second.detectMultiScale(grey, faces, levels, weights, 1.1, 3, 0, cv::Size(30, 30),
			cv::Size(), true);
	return LJ_OK;
}

// Landmarks are placed from the rect: eyes, nose tip, mouth corners.
static void fill_face(LjFace* face, const cv::Mat& grey, const cv::Rect& r, double weight, int id) {
	static const float marks[5][2] = { { 0.3f, 0.38f }, { 0.7f, 0.38f }, { 0.5f, 0.58f },
			{ 0.35f, 0.78f }, { 0.65f, 0.78f } };
	cv::Scalar mean, dev;
	*face = LjFace();
	face->rect = { r.x, r.y, r.width, r.height };
	face->confidence = (float) weight;
	for (int i = 0; i < 5; i++)
		face->landmarks[i] = { r.x + marks[i][0] * r.width, r.y + marks[i][1] * r.height };
	face->id = id;
	cv::meanStdDev(grey(r), mean, dev);
	face->quality = (float) (dev[0] / 127.5);  // contrast of the face, 0 for a flat patch
}

extern "C" {

int lj_fd_create_detector(const char* path) {
	cv::CascadeClassifier cascade;
	if (!cascade.load(LJ_CASCADE))
		return LJ_ERR_MODEL;
	detectors[next_handle] = cascade;
	return next_handle++;
}

int lj_fd_destroy_detector(int id) {
	return detectors.erase(id) ? LJ_OK : LJ_ERR_HANDLE;
}

int lj_fv_create_verifier(const char* path) {
	verifiers.insert(next_handle);
	return next_handle++;
}

int lj_fv_destroy_verifier(int id) {
	return verifiers.erase(id) ? LJ_OK : LJ_ERR_HANDLE;
}

int lj_fd_detect(int handle, int type, const unsigned char* image, int width, int height,
		LjFace** results, int* count) {
	cv::Mat grey;
	std::vector<cv::Rect> faces;
	std::vector<double> weights;
	int rc = find_faces(handle, type, image, width, height, grey, faces, weights);
	if (rc != LJ_OK)
		return rc;
	*results = (LjFace*) calloc(faces.size() + 1, sizeof(LjFace));
	for (size_t i = 0; i < faces.size(); i++)
		fill_face(*results + i, grey, faces[i], weights[i], (int) i);
	*count = (int) faces.size();
	return LJ_OK;
}

// Live when a face of the visible image stands at about the same place in the NIR image.
int lj_fd_biology_detect(int handle, int type, const unsigned char* image, int width, int height,
		const unsigned char* image2, int width2, int height2, LjFace* face) {
	cv::Mat grey, grey2;
	std::vector<cv::Rect> faces, faces2;
	std::vector<double> weights, weights2;
	int rc = find_faces(handle, type, image, width, height, grey, faces, weights);
	if (rc == LJ_OK)
		rc = find_faces(handle, type, image2, width2, height2, grey2, faces2, weights2);
	if (rc != LJ_OK)
		return rc;
	for (size_t i = 0; i < faces.size(); i++) {
		cv::Point2f centre(faces[i].x + faces[i].width / 2.0f, faces[i].y + faces[i].height / 2.0f);
		for (const cv::Rect& r : faces2) {
			// the NIR face's centre, scaled to the visible image
			cv::Point2f centre2((r.x + r.width / 2.0f) * width / width2,
					(r.y + r.height / 2.0f) * height / height2);
			if (cv::norm(centre - centre2) < faces[i].width / 2.0) {
				fill_face(face, grey, faces[i], weights[i], (int) i);
				return LJ_OK;
			}
		}
	}
	return LJ_ERR_NOFACE;
}

int lj_fd_release_detect_result(LjFace** result) {
	if (!result)
		return LJ_ERR_PARAM;
	free(*result);
	*result = NULL;
	return LJ_OK;
}

int lj_fv_get_feature_length(int handle) {
	return verifiers.count(handle) ? LJ_FEATURE_SIDE * LJ_FEATURE_SIDE : LJ_ERR_HANDLE;
}

// The grey face crop scaled to LJ_FEATURE_SIDE squared, less its mean, to unit length.
int lj_fv_extract_feature(int handle, int type, const unsigned char* image, int width, int height,
		const LjFace* face, LjFeature* feature) {
	cv::Mat grey, crop;
	int len = lj_fv_get_feature_length(handle);
	if (len < 0)
		return len;
	if (!face || !feature || feature->len != len || !to_grey(type, image, width, height, grey))
		return LJ_ERR_PARAM;
	cv::Rect r = cv::Rect(face->rect.x, face->rect.y, face->rect.width, face->rect.height)
			& cv::Rect(0, 0, width, height);
	if (r.empty())
		return LJ_ERR_NOFACE;
	cv::resize(grey(r), crop, cv::Size(LJ_FEATURE_SIDE, LJ_FEATURE_SIDE), 0, 0, cv::INTER_AREA);
	crop.convertTo(crop, CV_32F);
	crop -= cv::mean(crop);
	double norm = cv::norm(crop);
	cv::Mat out(LJ_FEATURE_SIDE, LJ_FEATURE_SIDE, CV_32F, feature->data);
	crop.convertTo(out, CV_32F, norm > 0 ? 1 / norm : 1);
	return LJ_OK;
}

// Cosine of the two features; features of different lengths are refused with LJ_ERR_PARAM.
float lj_fv_compare_features(const LjFeature* lf1, const LjFeature* lf2) {
	if (!lf1 || !lf2 || lf1->len != lf2->len || lf1->len <= 0)
		return LJ_ERR_PARAM;
	cv::Mat a(1, lf1->len, CV_32F, (void*) lf1->data), b(1, lf2->len, CV_32F, (void*) lf2->data);
	double norms = cv::norm(a) * cv::norm(b);
	return norms > 0 ? (float) (a.dot(b) / norms) : 0;
}

// The text is len, then each float with the 9 digits that give it back exactly.
int lj_feature_to_string(const LjFeature* lf, char* text) {
	int n = sprintf(text, "%d", lf->len);
	for (int i = 0; i < lf->len; i++)
		n += sprintf(text + n, " %.9g", lf->data[i]);
	return n;
}

// Gives NULL for a text that is not len followed by exactly len floats.
LjFeature* lj_string_to_feature(const char* text, int length) {
	std::string s(text, strnlen(text, length));
	char* end;
	long len = strtol(s.c_str(), &end, 10);
	if (end == s.c_str() || len <= 0 || len > length)
		return NULL;
	LjFeature* lf = (LjFeature*) malloc(sizeof(LjFeature) + len * sizeof(float));
	int i;
	lf->len = (int) len;
	for (i = 0; i < len; i++) {
		const char* start = end;
		lf->data[i] = strtof(start, &end);
		if (end == start || !isspace((unsigned char) *start))
			break;
	}
	while (isspace((unsigned char) *end))
		end++;
	if (i < len || *end) {
		free(lf);
		return NULL;
	}
	return lf;
}

}
