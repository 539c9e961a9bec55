/*
 * Runs an Android live wallpaper that loops through 300 drawable frames. Each frame is scaled to a
 * width and height read from preferences and centred on the wallpaper surface. The service decodes
 * the frames into one array that every engine shares, and each engine reloads that array when it
 * is built and on every preference change. Drawing runs through a Handler: drawFrame paints the
 * current frame, advances the index and posts itself again after 1000/fps milliseconds while the
 * engine is marked visible. Hiding the wallpaper, destroying the surface or destroying the engine
 * cancels the pending post, and releasing a touch draws at once and restarts the loop.
 */
package com.custom.lwp.bluestream;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Acts as the wallpaper service and owns the frame array and the Handler that each OutRunEngine
 * uses, so all engines see the same decoded frames and post to the same message queue.
 */
public class LiveWallpaperPainting extends WallpaperService {
	/**
	 * Name of the SharedPreferences file that each engine opens in private mode; the listener
	 * registered on this file is what triggers reloading the frames and settings.
	 */
	public static final String PREFERENCES = "com.custom.lwp.bluestream";
	/**
	 * Key whose string value is parsed with Integer.parseInt into frames per second; when the key
	 * is absent the engines fall back to "20", which gives a 50 ms delay between posts.
	 */
	public static final String PREFERENCE_FPS = "preference_fps";
	/**
	 * Key whose string value holds the drawn size as width and height joined by a comma and a
	 * space, for example "320, 480"; a value without that exact separator splits into one element,
	 * and reading the height index then throws.
	 */
	public static final String PREFERENCE_SIZE = "preference_size";

	/**
	 * Handler() with no looper argument binds to the looper of the thread that constructs the
	 * service, so every posted draw runs on that thread; each engine posts its own Runnable here
	 * and removes only that Runnable.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * The length 300 must match the number of frames decoded in setBitMaps. All engines of this
	 * service share this array.
	 */
	Bitmap[] bitmaps = new Bitmap[300];

	/**
	 * Only forwards to WallpaperService; the frames are not decoded here but each time an engine
	 * is constructed.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Only forwards to the superclass; the pending draws and preference listeners are cleared by
	 * each engine in its own onDestroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called by the system whenever it needs a wallpaper instance; each call builds a new
	 * OutRunEngine, whose constructor registers a listener and decodes all frames into the shared
	 * array.
	 */
	@Override
	public Engine onCreateEngine() {
		return new OutRunEngine();
	}

	/**
	 * Decodes drawables n01 through n300 into slots 0 through 299 in order, so slot i holds
	 * drawable number i + 1, replacing what the shared array held before. An engine calls it on
	 * construction and on every preference change, so each call re-decodes all 300 frames even
	 * when only fps changed.
	 */
	public void setBitMaps() {

		// Runtime.gc only requests a collection; the previous frames are still referenced from the
		// array at this point and are released one by one as each slot is reassigned below.
		Runtime.getRuntime().gc();
		// All 300 assignments share one try, so an exception part way through leaves the earlier
		// slots holding new frames and the later slots holding what they held before, which is
		// null on the first load.
		try {
			// decodeResource returns null rather than throwing when image data cannot be decoded,
			// so only thrown exceptions, such as a missing resource, reach the catch below.
			bitmaps[0] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n01);
			bitmaps[1] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n02);
			bitmaps[2] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n03);
			bitmaps[3] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n04);
			bitmaps[4] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n05);
			bitmaps[5] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n06);
			bitmaps[6] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n07);
			bitmaps[7] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n08);
			bitmaps[8] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n09);
			bitmaps[9] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n10);
			bitmaps[10] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n11);
			bitmaps[11] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n12);
			bitmaps[12] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n13);
			bitmaps[13] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n14);
			bitmaps[14] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n15);
			bitmaps[15] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n16);
			bitmaps[16] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n17);
			bitmaps[17] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n18);
			bitmaps[18] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n19);
			bitmaps[19] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n20);
			bitmaps[20] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n21);
			bitmaps[21] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n22);
			bitmaps[22] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n23);
			bitmaps[23] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n24);
			bitmaps[24] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n25);
			bitmaps[25] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n26);
			bitmaps[26] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n27);
			bitmaps[27] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n28);
			bitmaps[28] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n29);
			bitmaps[29] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n30);
			bitmaps[30] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n31);
			bitmaps[31] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n32);
			bitmaps[32] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n33);
			bitmaps[33] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n34);
			bitmaps[34] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n35);
			bitmaps[35] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n36);
			bitmaps[36] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n37);
			bitmaps[37] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n38);
			bitmaps[38] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n39);
			bitmaps[39] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n40);
			bitmaps[40] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n41);
			bitmaps[41] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n42);
			bitmaps[42] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n43);
			bitmaps[43] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n44);
			bitmaps[44] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n45);
			bitmaps[45] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n46);
			bitmaps[46] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n47);
			bitmaps[47] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n48);
			bitmaps[48] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n49);
			bitmaps[49] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n50);
			bitmaps[50] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n51);
			bitmaps[51] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n52);
			bitmaps[52] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n53);
			bitmaps[53] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n54);
			bitmaps[54] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n55);
			bitmaps[55] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n56);
			bitmaps[56] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n57);
			bitmaps[57] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n58);
			bitmaps[58] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n59);
			bitmaps[59] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n60);
			bitmaps[60] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n61);
			bitmaps[61] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n62);
			bitmaps[62] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n63);
			bitmaps[63] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n64);
			bitmaps[64] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n65);
			bitmaps[65] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n66);
			bitmaps[66] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n67);
			bitmaps[67] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n68);
			bitmaps[68] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n69);
			bitmaps[69] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n70);
			bitmaps[70] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n71);
			bitmaps[71] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n72);
			bitmaps[72] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n73);
			bitmaps[73] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n74);
			bitmaps[74] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n75);
			bitmaps[75] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n76);
			bitmaps[76] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n77);
			bitmaps[77] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n78);
			bitmaps[78] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n79);
			bitmaps[79] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n80);
			bitmaps[80] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n81);
			bitmaps[81] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n82);
			bitmaps[82] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n83);
			bitmaps[83] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n84);
			bitmaps[84] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n85);
			bitmaps[85] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n86);
			bitmaps[86] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n87);
			bitmaps[87] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n88);
			bitmaps[88] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n89);
			bitmaps[89] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n90);
			bitmaps[90] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n91);
			bitmaps[91] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n92);
			bitmaps[92] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n93);
			bitmaps[93] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n94);
			bitmaps[94] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n95);
			bitmaps[95] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n96);
			bitmaps[96] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n97);
			bitmaps[97] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n98);
			bitmaps[98] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n99);
			bitmaps[99] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n100);
			bitmaps[100] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n101);
			bitmaps[101] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n102);
			bitmaps[102] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n103);
			bitmaps[103] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n104);
			bitmaps[104] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n105);
			bitmaps[105] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n106);
			bitmaps[106] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n107);
			bitmaps[107] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n108);
			bitmaps[108] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n109);
			bitmaps[109] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n110);
			bitmaps[110] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n111);
			bitmaps[111] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n112);
			bitmaps[112] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n113);
			bitmaps[113] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n114);
			bitmaps[114] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n115);
			bitmaps[115] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n116);
			bitmaps[116] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n117);
			bitmaps[117] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n118);
			bitmaps[118] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n119);
			bitmaps[119] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n120);
			bitmaps[120] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n121);
			bitmaps[121] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n122);
			bitmaps[122] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n123);
			bitmaps[123] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n124);
			bitmaps[124] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n125);
			bitmaps[125] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n126);
			bitmaps[126] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n127);
			bitmaps[127] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n128);
			bitmaps[128] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n129);
			bitmaps[129] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n130);
			bitmaps[130] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n131);
			bitmaps[131] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n132);
			bitmaps[132] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n133);
			bitmaps[133] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n134);
			bitmaps[134] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n135);
			bitmaps[135] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n136);
			bitmaps[136] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n137);
			bitmaps[137] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n138);
			bitmaps[138] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n139);
			bitmaps[139] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n140);
			bitmaps[140] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n141);
			bitmaps[141] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n142);
			bitmaps[142] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n143);
			bitmaps[143] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n144);
			bitmaps[144] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n145);
			bitmaps[145] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n146);
			bitmaps[146] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n147);
			bitmaps[147] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n148);
			bitmaps[148] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n149);
			bitmaps[149] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n150);
			bitmaps[150] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n151);
			bitmaps[151] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n152);
			bitmaps[152] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n153);
			bitmaps[153] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n154);
			bitmaps[154] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n155);
			bitmaps[155] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n156);
			bitmaps[156] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n157);
			bitmaps[157] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n158);
			bitmaps[158] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n159);
			bitmaps[159] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n160);
			bitmaps[160] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n161);
			bitmaps[161] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n162);
			bitmaps[162] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n163);
			bitmaps[163] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n164);
			bitmaps[164] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n165);
			bitmaps[165] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n166);
			bitmaps[166] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n167);
			bitmaps[167] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n168);
			bitmaps[168] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n169);
			bitmaps[169] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n170);
			bitmaps[170] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n171);
			bitmaps[171] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n172);
			bitmaps[172] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n173);
			bitmaps[173] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n174);
			bitmaps[174] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n175);
			bitmaps[175] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n176);
			bitmaps[176] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n177);
			bitmaps[177] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n178);
			bitmaps[178] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n179);
			bitmaps[179] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n180);
			bitmaps[180] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n181);
			bitmaps[181] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n182);
			bitmaps[182] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n183);
			bitmaps[183] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n184);
			bitmaps[184] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n185);
			bitmaps[185] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n186);
			bitmaps[186] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n187);
			bitmaps[187] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n188);
			bitmaps[188] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n189);
			bitmaps[189] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n190);
			bitmaps[190] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n191);
			bitmaps[191] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n192);
			bitmaps[192] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n193);
			bitmaps[193] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n194);
			bitmaps[194] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n195);
			bitmaps[195] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n196);
			bitmaps[196] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n197);
			bitmaps[197] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n198);
			bitmaps[198] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n199);
			bitmaps[199] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n200);
			bitmaps[200] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n201);
			bitmaps[201] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n202);
			bitmaps[202] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n203);
			bitmaps[203] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n204);
			bitmaps[204] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n205);
			bitmaps[205] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n206);
			bitmaps[206] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n207);
			bitmaps[207] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n208);
			bitmaps[208] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n209);
			bitmaps[209] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n210);
			bitmaps[210] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n211);
			bitmaps[211] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n212);
			bitmaps[212] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n213);
			bitmaps[213] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n214);
			bitmaps[214] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n215);
			bitmaps[215] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n216);
			bitmaps[216] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n217);
			bitmaps[217] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n218);
			bitmaps[218] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n219);
			bitmaps[219] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n220);
			bitmaps[220] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n221);
			bitmaps[221] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n222);
			bitmaps[222] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n223);
			bitmaps[223] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n224);
			bitmaps[224] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n225);
			bitmaps[225] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n226);
			bitmaps[226] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n227);
			bitmaps[227] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n228);
			bitmaps[228] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n229);
			bitmaps[229] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n230);
			bitmaps[230] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n231);
			bitmaps[231] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n232);
			bitmaps[232] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n233);
			bitmaps[233] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n234);
			bitmaps[234] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n235);
			bitmaps[235] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n236);
			bitmaps[236] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n237);
			bitmaps[237] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n238);
			bitmaps[238] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n239);
			bitmaps[239] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n240);
			bitmaps[240] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n241);
			bitmaps[241] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n242);
			bitmaps[242] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n243);
			bitmaps[243] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n244);
			bitmaps[244] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n245);
			bitmaps[245] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n246);
			bitmaps[246] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n247);
			bitmaps[247] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n248);
			bitmaps[248] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n249);
			bitmaps[249] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n250);
			bitmaps[250] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n251);
			bitmaps[251] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n252);
			bitmaps[252] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n253);
			bitmaps[253] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n254);
			bitmaps[254] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n255);
			bitmaps[255] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n256);
			bitmaps[256] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n257);
			bitmaps[257] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n258);
			bitmaps[258] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n259);
			bitmaps[259] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n260);
			bitmaps[260] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n261);
			bitmaps[261] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n262);
			bitmaps[262] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n263);
			bitmaps[263] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n264);
			bitmaps[264] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n265);
			bitmaps[265] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n266);
			bitmaps[266] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n267);
			bitmaps[267] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n268);
			bitmaps[268] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n269);
			bitmaps[269] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n270);
			bitmaps[270] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n271);
			bitmaps[271] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n272);
			bitmaps[272] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n273);
			bitmaps[273] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n274);
			bitmaps[274] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n275);
			bitmaps[275] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n276);
			bitmaps[276] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n277);
			bitmaps[277] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n278);
			bitmaps[278] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n279);
			bitmaps[279] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n280);
			bitmaps[280] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n281);
			bitmaps[281] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n282);
			bitmaps[282] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n283);
			bitmaps[283] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n284);
			bitmaps[284] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n285);
			bitmaps[285] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n286);
			bitmaps[286] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n287);
			bitmaps[287] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n288);
			bitmaps[288] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n289);
			bitmaps[289] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n290);
			bitmaps[290] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n291);
			bitmaps[291] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n292);
			bitmaps[292] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n293);
			bitmaps[293] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n294);
			bitmaps[294] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n295);
			bitmaps[295] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n296);
			bitmaps[296] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n297);
			bitmaps[297] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n298);
			bitmaps[298] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n299);
			// Slot 299 is the last index of the 300-element array; drawAnim wraps on pics.length
			// and reads every slot up to it, so the array length and the number of decoded frames
			// must stay equal.
			bitmaps[299] = BitmapFactory
					.decodeResource(getResources(), R.drawable.n300);

		} catch (Exception e) {
			// Prints the stack trace to standard error; the exception is not rethrown, so the
			// caller carries on as if loading had finished.
			e.printStackTrace();
			// Calls the method again on the same thread, which restarts decoding from slot 0 with
			// another gc request before the first decode.
			setBitMaps();
		}
	}

	/**
	 * One engine per wallpaper instance; it keeps its own frame index, fps and target size, reads
	 * them from preferences, and listens for preference changes to refresh them.
	 */
	class OutRunEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		/**
		 * Index of the frame drawn next; it starts at 0 and drawAnim keeps it in 0..length-1. It
		 * belongs to the engine, so two engines can show different frames of the same shared
		 * array.
		 */
		private int picIdx = 0;
		/**
		 * True while draws should keep rescheduling themselves; drawFrame checks it after drawing,
		 * so clearing it stops the loop after at most one more frame that was already posted.
		 */
		private boolean mVisible;		
		/**
		 * Frames per second, used as the divisor of 1000 for the delay between posts; 1 holds only
		 * until the constructor reads the preference, whose default is 20.
		 */
		private int fps = 1;
	
		/**
		 * Raw preference text for the size, kept only to be split into width and height.
		 */
		private String size = "320, 480";
		/**
		 * Target width in pixels that every frame is scaled to; its initial value also builds the
		 * default size string when the preference is absent.
		 */
		private int width = 320;
		/**
		 * Target height in pixels; with these initial values the default size string is "320,
		 * 480", which parses back to the same two numbers.
		 */
		private int height = 480;
		
		/**
		 * Each engine has its own Runnable instance, so mHandler.removeCallbacks with it cancels
		 * only this engine's pending draw even though engines share the Handler.
		 */
		private final Runnable mDrawWallpaper = new Runnable() {
			public void run() {
				// Each run draws one frame; drawFrame itself posts the next run, so the loop lasts
				// only as long as drawFrame keeps reposting.
				drawFrame();
			}
		};
		/**
		 * Field initializers run before the constructor body, so prefs is already set when the
		 * constructor registers the listener.
		 */
		private SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		
		/**
		 * Runs when the service creates the engine, before onCreate and any surface or visibility
		 * callback, so fps, width and height hold preference values before the first drawFrame.
		 */
		OutRunEngine() {
			// Registered before the reads below so any change made after this point reaches
			// onSharedPreferenceChanged; onDestroy unregisters the same listener.
			prefs.registerOnSharedPreferenceChangeListener(this);
			// Decodes all 300 frames into the service's array each time an engine is built, so a
			// second engine replaces the slots the first one is drawing from with freshly decoded
			// copies.
			setBitMaps();
			
			// The value is stored as a string and parsed here; a missing value gives 20 fps, while
			// text that is not an integer makes parseInt throw NumberFormatException out of the
			// constructor.
			fps = Integer.parseInt(prefs.getString(PREFERENCE_FPS, "20"));
			// The default is built from the current fields, so with no stored value the result is
			// "320, 480".
			size = prefs.getString(PREFERENCE_SIZE, width + ", " + height);
			// Example: split(", ") on "320, 480" yields ["320", "480"], and element 0 makes the
			// width 320.
			width = Integer.parseInt(size.split(", ")[0]);
			// Element 1 makes the height 480; a value without the ", " separator yields a
			// one-element array, and this index throws ArrayIndexOutOfBoundsException.
			height = Integer.parseInt(size.split(", ")[1]);
		}
		
		/**
		 * Called for a change to any key in the file without checking which key changed, so every
		 * change re-decodes the frames and re-reads both settings.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {			
			// Reloads all 300 frames into the shared array even when only fps or size changed;
			// picIdx is left unchanged, so playback carries on from the same frame.
			setBitMaps();
			// The parameter prefs hides the field of the same name; it is the file this listener
			// was registered on, so these reads match the constructor's.
			fps = Integer.parseInt(prefs.getString(PREFERENCE_FPS, "20"));
			// If the size key has been removed, the default is built from the current width and
			// height, so the size stays as it was.
			size = prefs.getString(PREFERENCE_SIZE, width + ", " + height);
			// A new size takes effect on the next drawn frame, because resize and drawAnim read
			// width and height each time they run.
			width = Integer.parseInt(size.split(", ")[0]);
			height = Integer.parseInt(size.split(", ")[1]);
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this call onTouchEvent below would never be delivered, and releasing a touch
			// would not redraw or restart the loop.
			setTouchEventsEnabled(true);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Cancels this engine's pending draw so no queued Runnable runs for an engine that is
			// gone.
			mHandler.removeCallbacks(mDrawWallpaper);
			// Without unregistering, a later preference change would still re-decode the shared
			// frames and update the fields of this destroyed engine.
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		/**
		 * Uses touch as a visibility switch: mVisible becomes true only for an ACTION_UP event and
		 * false for every other action, including ACTION_DOWN and ACTION_MOVE.
		 */
		@Override
		public void onTouchEvent(MotionEvent e) {
			// During a press mVisible is false, so a draw already posted still runs once but does
			// not repost, and the animation pauses until the finger lifts.
			mVisible = e.getAction() == MotionEvent.ACTION_UP;
			if (mVisible) {
				// On release draws at once; drawFrame removes any pending post before reposting,
				// so this restarts the loop without starting a second chain of posts.
				drawFrame();
			}			
		}

		/**
		 * The system calls this when the wallpaper is shown or hidden; it is the main switch that
		 * starts and stops the draw loop.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				// A direct draw shows a frame at once instead of waiting one frame delay, and that
				// draw then schedules the next.
				drawFrame();
			} else {
				// Hiding removes the pending post at once, so no frame is drawn while the
				// wallpaper is hidden.
				mHandler.removeCallbacks(mDrawWallpaper);
			}
		}

		/**
		 * The width and height parameters hide the fields of the same names and are not stored;
		 * the drawn size comes only from the size preference, and drawAnim centres it using the
		 * canvas size read at draw time.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			// Only forwards; drawing starts not here but on the first visible callback or touch
			// release.
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible together with removing the post stops the loop, so drawFrame is
			// not rescheduled for a surface that no longer exists.
			mVisible = false;
			
			mHandler.removeCallbacks(mDrawWallpaper);
		}

		/**
		 * Empty, so scrolling between home screens neither moves nor changes the frame; the image
		 * stays centred on the canvas.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) { }

		/**
		 * Draws one frame and schedules the next; visibility and touch callbacks call it directly,
		 * and mDrawWallpaper calls it through the Handler.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();

			Canvas c = null;
			try {
				// lockCanvas returns null when no surface is available, for example after it has
				// been destroyed; the null checks then skip both drawing and unlocking, but the
				// rescheduling after the try still runs.
				c = holder.lockCanvas();
				if (c != null) {
					// save and restore keep any canvas state changed by drawCurrentFrame out of
					// later use of the canvas.
					c.save();
					// drawCurrentFrame draws and also advances picIdx, so the index moves only on
					// frames where a canvas was obtained.
					drawCurrentFrame(c);
					c.restore();
				}
			} finally {
				// This runs in finally, so an exception thrown in drawCurrentFrame still posts and
				// releases a canvas that was locked. It unlocks only when the lock succeeded.
				if (c != null) holder.unlockCanvasAndPost(c);
			}

			// Removing first keeps at most one pending post for this engine, even when drawFrame
			// is called directly while a post is already queued.
			mHandler.removeCallbacks(mDrawWallpaper);
			// mVisible is read after drawing, so a touch-down or hide that happened since the last
			// post ends the chain here.
			if (mVisible) {
				// Integer division: fps 20 gives 50 ms and fps 30 gives 33 ms. The delay starts
				// after the draw, so the time between frames is the draw time plus this delay.
				mHandler.postDelayed(mDrawWallpaper, 1000 / fps);
			}
		}

		/**
		 * Passes the shared array to drawAnim; the array is read at draw time, so frames that
		 * setBitMaps replaces appear on the next draw.
		 */
		private void drawCurrentFrame(Canvas c) {
			// Every engine reads the same array here, so a reload started by any engine changes
			// what all of them draw.
			drawAnim( c, bitmaps );
		}	

		/**
		 * Returns a new bitmap scaled from the source frame to exactly this.width by this.height,
		 * ignoring the source's aspect ratio; it runs for every drawn frame, so each draw
		 * allocates a fresh scaled bitmap.
		 */
		Bitmap resize( Bitmap pic ) {
		 // Requests a collection before each scaled copy is made; this happens once per drawn
		 // frame, at the posting rate.
		 Runtime.getRuntime().gc();
		  // The locals width and height hide the fields and hold the source size; the target size
		  // is read through this. just below.
		  int width = pic.getWidth();
		  int height = pic.getHeight();
		  int newWidth = this.width;
		  int newHeight = this.height;
		  // calculate the scale
		  float scaleWidth = ((float) newWidth) / width;
		  // Example: a 160x240 frame with target 320x480 gives scaleWidth 2.0 and scaleHeight 2.0;
		  // with target 320x240 they become 2.0 and 1.0, which stretches the frame unevenly.
		  float scaleHeight = ((float) newHeight) / height;
		  // create a matrix for the manipulation
		  Matrix matrix = new Matrix();
		  // resize the bit map
		  matrix.postScale(scaleWidth, scaleHeight);
		  // recreate the new Bitmap
		  return Bitmap.createBitmap(pic, 0, 0,
		                            width, height, matrix, true);
		}

		/**
		 * Draws pics[picIdx] scaled and centred, then advances the index; every slot it reaches
		 * must hold a bitmap, because resize reads the size of the bitmap it is given.
		 */
		void drawAnim( Canvas c, Bitmap[] pics ) {
			// The left edge is canvas width / 2 minus target width / 2 in integer arithmetic: a
			// 480x800 canvas with a 320x480 target puts the frame at (80, 160), and a target
			// larger than the canvas gives negative offsets, so its edges fall outside the canvas.
			c.drawBitmap( resize(pics[picIdx]) ,
				c.getWidth()/2-this.width/2, c.getHeight()/2-this.height/2, null);
		  // The index advances once per drawn frame, so at 20 fps a full pass through the 300
		  // frames takes at least 15 seconds.
		  picIdx++;
		  // Wraps the frame index so it cycles through 0..299.
		  if( picIdx == pics.length )
		    picIdx = 0;

		 } 
	}
}
