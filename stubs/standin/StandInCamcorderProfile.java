// Stand-in for the device's camcorder profiles: the qualities camera 0 (back) and camera 1
// (front) record, with the formats, codecs, sizes and rates such a device reports.
package standin;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;

@Implements(CamcorderProfile.class)
public class StandInCamcorderProfile extends ShadowCamcorderProfile {
	// quality, width, height, video bit rate, back camera, front camera
	private static final int[][] SIZES = {
		{ CamcorderProfile.QUALITY_QCIF, 176, 144, 192000, 1, 1 },
		{ CamcorderProfile.QUALITY_QVGA, 320, 240, 512000, 1, 1 },
		{ CamcorderProfile.QUALITY_CIF, 352, 288, 768000, 1, 1 },
		{ CamcorderProfile.QUALITY_480P, 720, 480, 2000000, 1, 1 },
		{ CamcorderProfile.QUALITY_720P, 1280, 720, 6000000, 1, 0 },
		{ CamcorderProfile.QUALITY_1080P, 1920, 1080, 12000000, 1, 0 },
	};

	private static int[] size(int cameraId, int quality) {
		int q = quality % 1000;
		int[] best = null;
		for (int[] s : SIZES) {
			if (s[cameraId == 0 ? 4 : 5] == 0)
				continue;
			if (s[0] == q)
				return s;
			// LOW is the smallest size the camera records, HIGH the largest
			if (q == CamcorderProfile.QUALITY_LOW && best == null || q == CamcorderProfile.QUALITY_HIGH)
				best = s;
		}
		return best;
	}

	@Implementation
	protected static boolean hasProfile(int cameraId, int quality) {
		// normal and time-lapse qualities are recorded, no high-speed ones
		return (cameraId == 0 || cameraId == 1) && quality >= 0 && quality < 2000 && size(cameraId, quality) != null;
	}

	@Implementation
	protected static CamcorderProfile get(int cameraId, int quality) {
		if (!hasProfile(cameraId, quality))
			return null;
		int[] s = size(cameraId, quality);
		boolean small = s[1] < 640;
		return createProfile(30, quality, small ? MediaRecorder.OutputFormat.THREE_GPP : MediaRecorder.OutputFormat.MPEG_4,
				small ? MediaRecorder.VideoEncoder.H263 : MediaRecorder.VideoEncoder.H264, s[3], 30, s[1], s[2],
				small ? MediaRecorder.AudioEncoder.AMR_NB : MediaRecorder.AudioEncoder.AAC, small ? 12200 : 128000,
				small ? 8000 : 48000, small ? 1 : 2);
	}
}
