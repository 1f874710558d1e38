// Replacement for xUtils 2 written for this project (stubs/xutils): request priority (kept, not used for ordering).
package com.lidroid.xutils.task;

public enum Priority {
	UI_TOP, UI_NORMAL, UI_LOW, DEFAULT, BG_TOP, BG_NORMAL, BG_LOW
}
