/*
 * Runs the photo-to-answer flow. Shadow classes give the camera, its preview surface and its JPEG
 * quality levels device-like behaviour, and every shot delivers a JPEG of drawn text. Screens are
 * chained by building each started activity from the caller's recorded intent and returning its
 * result. Native graphics mode draws real pixels so recognition can read the text. Other tests
 * cover the cancelled result when mRecognitionManager is not replaced, recognition after the OCR
 * screen is recreated, a camera busy at first, and the order of text lines. The static photo and
 * busy fields are shared between tests and set by each test that needs them.
 */
package com.rentarex.client.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CameraProfile;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.mitavik.mobile.ocr4.BehindLicence;
import com.mitavik.mobile.ocr4.RecognitionManager;
import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrTextBlock;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;
import com.rentarex.client.ActivityTry;
import com.rentarex.client.R;
import com.rentarex.client.Screens;
import com.rentarex.client.compent.ActivityFindAnswer;
import com.rentarex.client.ocr.camera.ActivityCamera;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** Photo, crop and recognition on the device's camera, rendered for real (NATIVE) so tesseract reads it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ActivityOcrTest.DeviceCamera.class, ActivityOcrTest.DevicePreview.class, ActivityOcrTest.DeviceProfile.class })
public class ActivityOcrTest {
	/** The device's part of the camera: its settings, and a shot delivers {@link #photo}. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * The JPEG bytes that every takePicture hands to its jpeg callback; set before a shot.
		 */
		static byte[] photo;
		/**
		 * Number of upcoming open calls that fail: with busy = 1 the first open sees 1 > 0 and
		 * throws, leaving 0, and later opens succeed.
		 */
		static int busy;
		@RealObject Camera real;

		@Implementation
		protected static Camera open() {
			if (busy-- > 0) {
				throw new RuntimeException("camera in use");
			}
			return ShadowCamera.open();
		}

		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters parameters = super.getParameters();
			// Defaults are filled only while jpeg-quality is unset: quality 90, and auto as the
			// only supported focus mode.
			if (parameters.get("jpeg-quality") == null) {
				parameters.setJpegQuality(90);
				((ShadowParameters) Shadow.extract(parameters)).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			return parameters;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The shutter and jpeg callbacks run at once, in that order; the raw callback is never
			// called.
			shutter.onShutter();
			jpeg.onPictureTaken(photo, real);
		}
	}

	/** The device's JPEG qualities: low, normal, high. */
	@Implements(CameraProfile.class)
	public static class DeviceProfile {
		@Implementation
		protected static int native_get_num_image_encoding_quality_levels(int cameraId) {
			return 3;
		}

		@Implementation
		protected static int native_get_image_encoding_quality_level(int cameraId, int index) {
			// Indexes 0, 1 and 2 give 70, 80 and 90.
			return 70 + 10 * index;
		}
	}

	/** The device's preview surface. */
	@Implements(SurfaceView.class)
	public static class DevicePreview extends ShadowSurfaceView {
		/**
		 * One holder per shadow, so every getHolder call returns the same object, with its frame
		 * fixed at 480x800.
		 */
		private final SurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Rect getSurfaceFrame() {
				return new Rect(0, 0, 480, 800);
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	@Before
	public void start() {
		Screens.start();
	}

	@Test
	public void photoOfAnEnglishSentenceGoesThroughCropAndRecognitionToSearchResults() throws Exception {
		// Replaces the application's recognition manager through reflection with
		// BehindLicence.manager(), so recognition can succeed.
		ReflectionHelpers.setField(RuntimeEnvironment.getApplication(), "mRecognitionManager", BehindLicence.manager());
		DeviceCamera.photo = photo("Tom likes to play football", "after school.");
		ActivityTry home = Robolectric.buildActivity(ActivityTry.class).setup().get();
		// The home screen's photo button starts ActivityFindAnswer, which starts the OCR screen
		// that recognise builds next.
		home.findViewById(R.id.take_photo_bottom).performClick();
		final ActivityFindAnswer findAnswer = next(home, ActivityFindAnswer.class);

		returnTo(findAnswer, recognise(findAnswer));
		Screens.until(() -> findAnswer.findViewById(R.id.find_answer_result_list) != null);
		ListView results = (ListView) findAnswer.findViewById(R.id.find_answer_result_list);
		// The first search result must be item i3.
		assertEquals("i3", ((JSONObject) results.getItemAtPosition(0)).getString("item_id"));
	}

	@Test
	public void licenceRefusalReachesTheCallerAsFailure() throws Exception {
		DeviceCamera.photo = photo("Tom likes to play football");
		ActivityFindAnswer findAnswer = Robolectric.buildActivity(ActivityFindAnswer.class).setup().get();
		ActivityOcr ocr = recognise(findAnswer);
		// Without the replaced manager the OCR screen ends with RESULT_CANCELED, and the
		// find-answer screen finishes once it receives that result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ocr).getResultCode());
		returnTo(findAnswer, ocr);
		assertTrue(findAnswer.isFinishing());
	}

	@Test
	public void photoTurnedWithTheScreenIsStillRecognised() throws Exception {
		ReflectionHelpers.setField(RuntimeEnvironment.getApplication(), "mRecognitionManager", BehindLicence.manager());
		DeviceCamera.photo = photo("Tom likes to play football");
		ActivityFindAnswer findAnswer = Robolectric.buildActivity(ActivityFindAnswer.class).setup().get();
		// The controller is kept so the OCR activity can be recreated after the photo has come
		// back, as on a rotation; the photo must survive the recreate.
		ActivityController<ActivityOcr> controller = Robolectric.buildActivity(ActivityOcr.class, shadowOf(findAnswer).getNextStartedActivity()).setup();
		ActivityCamera camera = next(controller.get(), ActivityCamera.class);
		camera.findViewById(R.id.btn_takePhoto).performClick();
		Screens.until(camera::isFinishing);
		returnTo(controller.get(), camera);
		ActivityOcr ocr = controller.recreate().get();
		// Runs work posted by the recreated activity before OK is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ocr.findViewById(R.id.btn_ok).performClick();
		Screens.until(ocr::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
	}

	@Test
	public void cameraBusyAtFirstIsOpenedOnlyOnceTheScreenIsBack() {
		DeviceCamera.busy = 1;
		// The activity is paused right after setup; the first open fails, and one more second
		// passes on the main looper.
		ActivityController<ActivityCamera> controller = Robolectric.buildActivity(ActivityCamera.class).setup().pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// While paused, no sensor listener is registered even after that second; one is registered
		// only after resume.
		assertFalse(shadowOf(sensors).hasListener(controller.get()));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(controller.get()));
	}

	@Test
	public void aLineAboveTheFirstRowKeepsItsText() {
		// The lower line at y=100 and the upper at y=20 go into separate blocks, lower first, so
		// the output order must come from position and not from block order.
		MocrTextLine lower = new MocrTextLine(new Rect(10, 100, 150, 120)), upper = new MocrTextLine(new Rect(10, 20, 150, 40));
		lower.append("after school.");
		upper.append("Tom likes football");
		final MocrLayout layout = new MocrLayout();
		for (MocrTextLine line : new MocrTextLine[] { lower, upper }) {
			MocrTextBlock block = new MocrTextBlock();
			block.getTextLines().add(line);
			layout.getTextBlocks().add(block);
		}
		// The manager is a lambda that returns the prepared layout whatever bitmap it is given.
		ReflectionHelpers.setField(RuntimeEnvironment.getApplication(), "mRecognitionManager", (RecognitionManager) (bitmap, callback) -> layout);
		String text = new OcrEngine(RuntimeEnvironment.getApplication()).recognise(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), null);
		// Lines come out top to bottom, each followed by a space and a newline.
		assertEquals("Tom likes football \nafter school. \n", text);
	}

	/** From the caller on: a shot, the default crop, and recognition, until the OCR screen ends. */
	private static ActivityOcr recognise(Activity caller) throws Exception {
		// OCR screen from the caller, camera from the OCR screen, a shot, a wait for the camera to
		// finish, its result handed back, pending main-thread work run, then btn_ok accepts the
		// default crop.
		ActivityOcr ocr = next(caller, ActivityOcr.class);
		ActivityCamera camera = next(ocr, ActivityCamera.class);
		camera.findViewById(R.id.btn_takePhoto).performClick();
		Screens.until(camera::isFinishing);
		returnTo(ocr, camera);
		shadowOf(Looper.getMainLooper()).idle();
		ocr.findViewById(R.id.btn_ok).performClick();
		Screens.until(ocr::isFinishing);
		return ocr;
	}

	/** A camera frame: the page held upright is 600x800, the sensor gives it turned, as 800x600. */
	private static byte[] photo(String... lines) {
		// Text is drawn in the default black paint on white at x=90, from y=380, 45 px per line,
		// size 32; the -90 rotation turns 600x800 into 800x600, compressed as JPEG at quality 95.
		Bitmap page = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(page);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(32);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], 90, 380 + 45 * i, paint);
		}
		Matrix sensor = new Matrix();
		sensor.postRotate(-90);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(page, 0, 0, 600, 800, sensor, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static void returnTo(Activity caller, Activity finished) {
		// Passes the finished activity's own intent so the caller's shadow can match the result to
		// the request it started.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}
}
