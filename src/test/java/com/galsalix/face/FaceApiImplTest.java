/*
 * Exercises FaceApiImpl end to end against synthetic images drawn with OpenCV. A cartoon face on a
 * grey 640x480 BGR frame is detected, turned into features, compared and round-tripped through
 * byte and text forms. A blank frame and destroyed handles check the refusal paths. setUp loads
 * the OpenCV native library, then creates one detector and one verifier and extracts a reference
 * feature that several tests share. Other tests cover the printed output of the Test entry point,
 * GetPath's lookup under catalina.home, and the device list built from a folder named by an
 * environment variable.
 */
package com.galsalix.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsalix.entity.GetPath;
import com.galsalix.entity.LjFace;
import com.galsalix.entity.LjFeature;
import com.galsalix.entity.LjImageType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * 经FaceApiImpl与BiologyDll、DeviceListDll的替身测试各项功能
 */
public class FaceApiImplTest {

	private static final int BGR = LjImageType.LJ_IMAGE_BGR8UC3.getValue();
	private static final FaceApi fa = new FaceApiImpl();
	private static int detector;
	private static int verifier;
	private static Mat face;
	private static LjFeature feature;

	@BeforeClass
	public static void setUp() {
		// The OpenCV library must load before any Mat is built, including the ones in drawFace.
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
		detector = fa.LjCreateDetector("models");
		verifier = fa.LjCreateVerifier("models");
		face = drawFace(320, 240, 80, 100);
		// extract needs the detector and verifier created just above, so these steps keep this
		// order.
		feature = extract(face);
	}

	// 640x480灰图上画的人脸,中心(x, y),脸的半轴a x b
	private static Mat drawFace(int x, int y, int a, int b) {
		// The Mat constructor takes rows first, so 480, 640 gives an image 640 wide and 480 high;
		// a thickness of -1 fills each shape.
		Mat m = new Mat(480, 640, CvType.CV_8UC3, new Scalar(120, 120, 120));
		Scalar dark = new Scalar(30, 30, 30);
		Imgproc.ellipse(m, new Point(x, y), new Size(a, b), 0, 0, 360,
				new Scalar(150, 180, 230), -1);
		// side takes -35 and then 35, drawing a left and a right eye 25 pixels above the centre,
		// each with a brow bar 42 to 48 pixels above it.
		for (int side = -35; side <= 35; side += 70) {
			Imgproc.ellipse(m, new Point(x + side, y - 25), new Size(16, 7), 0,
					0, 360, dark, -1);
			Imgproc.rectangle(m, new Point(x + side - 18, y - 48), new Point(
					x + side + 18, y - 42), dark, -1);
		}
		Imgproc.line(m, new Point(x, y - 10), new Point(x, y + 20), dark, 3);
		Imgproc.ellipse(m, new Point(x, y + 50), new Size(30, 7), 0, 0, 360,
				dark, -1);
		return m;
	}

	private static byte[] bytes(Mat m) {
		// total() counts pixels, so a 640x480 three-channel image gives 921600 bytes, copied row
		// by row.
		byte[] b = new byte[(int) (m.total() * m.channels())];
		m.get(0, 0, b);
		return b;
	}

	private static LjFeature extract(Mat m) {
		byte[] image = bytes(m);
		List<LjFace> faces = fa.LjDetect(detector, BGR, image, m.width(),
				m.height());
		// Uses the first detected face, so an image with no face makes faces.get(0) throw.
		return fa.LjExtractFeature(verifier, BGR, image, m.width(), m.height(),
				faces.get(0));
	}

	@Test
	public void startPrintsFaceCountsAndScore() throws Exception {
		Path dir = Files.createTempDirectory("start");
		Files.createDirectory(dir.resolve("img"));
		Imgcodecs.imwrite(dir.resolve("img/122.jpg").toString(), face);
		Imgcodecs.imwrite(dir.resolve("img/123.jpg").toString(),
				drawFace(300, 250, 95, 110));
		// user.dir and System.out are swapped so that Test.main finds img/122.jpg and img/123.jpg
		// in the temp folder and its output is captured; the finally block restores both even if
		// main throws.
		String userDir = System.getProperty("user.dir");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setProperty("user.dir", dir.toString());
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			com.galsalix.face.Test.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setProperty("user.dir", userDir);
		}
		String[] lines = printed.toString("UTF-8").split("\n");
		assertTrue(Arrays.asList(lines).contains("人脸数量1"));
		// The regex strips leading characters other than digits and minus, so a last line such as
		// score: 0.42 parses as 0.42.
		float score = Float.parseFloat(lines[lines.length - 1].replaceAll(
				"^[^-0-9]+", ""));
		assertTrue(score > 0 && score < 1);
	}

	@Test
	public void dllInTheServerHomeIsChosenFirst() throws Exception {
		Path home = Files.createTempDirectory("home");
		Path dll = Files.createDirectory(home.resolve("dll")).resolve(
				"BiologyDll.dll");
		Files.createFile(dll);
		// The empty BiologyDll.dll under home/dll is expected back as GetPath's choice; the
		// property is cleared afterwards so later tests do not see it.
		System.setProperty("catalina.home", home.toString());
		try {
			assertEquals(dll.toString(), GetPath.getPath());
		} finally {
			System.clearProperty("catalina.home");
		}
	}

	@Test
	public void detectFindsTheFaceAtItsPlaceAndNoneInABlankImage() {
		List<LjFace> faces = fa.LjDetect(detector, BGR, bytes(face), 640, 480);
		assertEquals(1, faces.size());
		LjFace f = faces.get(0);
		// Releasing before the checks below still leaves f readable, because LjDetect copied each
		// face into Java memory.
		assertEquals(0, fa.LjReleaseDetectRsult());
		// Integer halving gives the box centre, which must lie within 20 pixels of x 320 and
		// within 30 pixels of y 240, where drawFace put the face.
		assertTrue(Math.abs(f.rect.x + f.rect.width / 2 - 320) < 20);
		assertTrue(Math.abs(f.rect.y + f.rect.height / 2 - 240) < 30);
		assertTrue(f.landmarks[0].x < f.landmarks[1].x);
		assertTrue(f.quality > 0);
		Mat blank = new Mat(480, 640, CvType.CV_8UC3, new Scalar(120, 120, 120));
		assertEquals(0, fa.LjDetect(detector, BGR, bytes(blank), 640, 480).size());
	}

	@Test
	public void destroyedHandlesAreRefused() {
		// Fresh handles are used so that the shared detector and verifier stay alive for the other
		// tests.
		int d = fa.LjCreateDetector("models");
		int v = fa.LjCreateVerifier("models");
		assertEquals(0, fa.LjDestoryDectector(d));
		assertTrue(fa.LjDestoryDectector(d) < 0);
		assertEquals(0, fa.LjDetect(d, BGR, bytes(face), 640, 480).size());
		assertEquals(0, fa.LjDestoryVerifier(v));
		assertTrue(fa.LjDestoryVerifier(v) < 0);
		assertNull(fa.LjExtractFeature(v, BGR, bytes(face), 640, 480,
				new LjFace()));
	}

	@Test
	public void sameFaceScoresAboveAnotherAndOtherLengthsAreRefused() {
		// Extracting the same image again must score higher than the larger, shifted face; a
		// two-element feature compared with the full one must score below -1.
		float same = fa.LjCompareFeature(feature, extract(face));
		float other = fa.LjCompareFeature(feature,
				extract(drawFace(300, 250, 95, 110)));
		assertTrue(same > other);
		LjFeature shorter = new LjFeature();
		shorter.len = 2;
		shorter.data = new float[] { 1, 2 };
		assertTrue(fa.LjCompareFeature(feature, shorter) < -1);
	}

	@Test
	public void featureBytesComeBackEqual() {
		LjFeature back = fa.ByteToFeature(fa.FeatureToByte(feature));
		// A tolerance of 0 demands identical floats after the byte round trip.
		assertArrayEquals(feature.data, back.data, 0);
		assertEquals(fa.LjCompareFeature(feature, feature),
				fa.LjCompareFeature(feature, back), 0);
	}

	@Test
	public void featureTextAndItsBytesComeBackEqual() {
		String text = fa.FeatureToString(feature);
		LjFeature back = fa.StringToFeature(text);
		assertArrayEquals(feature.data, back.data, 0);
		assertEquals(fa.LjCompareFeature(feature, feature),
				fa.LjCompareFeature(feature, back), 0);
		// C_ByteToFeature takes the ASCII bytes of the text form and must give the same values as
		// StringToFeature.
		assertArrayEquals(feature.data, fa.C_ByteToFeature(
				text.getBytes(StandardCharsets.US_ASCII)).data, 0);
	}

	@Test
	public void textThatIsNotAFeatureIsRefused() {
		assertNull(fa.StringToFeature("3 1.5 2.5"));
		assertNull(fa.StringToFeature("face"));
	}

	@Test
	public void faceInVisibleAndNirImagesIsLive() {
		Mat nir = new Mat();
		// Converting to grey and back keeps three channels, so the NIR buffer has the same 640x480
		// BGR layout as the visible one.
		Imgproc.cvtColor(face, nir, Imgproc.COLOR_BGR2GRAY);
		Imgproc.cvtColor(nir, nir, Imgproc.COLOR_GRAY2BGR);
		LjFace live = fa.LjBiologyDetect(detector, BGR, bytes(face), 640, 480,
				bytes(nir), 640, 480);
		assertNotNull(live);
		assertTrue(Math.abs(live.rect.x + live.rect.width / 2 - 320) < 20);
	}

	@Test
	public void faceMissingFromNirOrBothIsNotLive() {
		// A face only in the visible image, or in neither image, must give null.
		Mat blank = new Mat(480, 640, CvType.CV_8UC3, new Scalar(120, 120, 120));
		assertNull(fa.LjBiologyDetect(detector, BGR, bytes(face), 640, 480,
				bytes(blank), 640, 480));
		assertNull(fa.LjBiologyDetect(detector, BGR, bytes(blank), 640, 480,
				bytes(blank), 640, 480));
	}

	@Test
	public void getDeviceListsTheFolderDevices() throws Exception {
		// LJ_VIDEO_DEVICES must name a folder, since Paths.get throws on null; each videoN
		// subfolder gets a name file whose text, without its trailing newline, is expected back in
		// folder order.
		Path dir = Paths.get(System.getenv("LJ_VIDEO_DEVICES"));
		for (String device : new String[] { "video0", "video1" }) {
			Files.createDirectories(dir.resolve(device));
			Files.write(dir.resolve(device + "/name"),
					("Camera " + device + "\n").getBytes());
		}
		assertEquals(Arrays.asList("Camera video0", "Camera video1"),
				fa.getDevice());
	}
}
