/*
 * Stand-in for DeviceListDll, the native camera list that can't be had here. It exports the three
 * functions of com.galsalix.api.DeviceList and lists the machine's video capture devices: the
 * entries of /sys/class/video4linux (or of the folder that LJ_VIDEO_DEVICES names), in the order
 * of their names, each named by the text of its name file. The list is kept until cleartDevices.
 */
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char** names;
static int count;

static int is_entry(const struct dirent* entry) {
	return entry->d_name[0] != '.';
}

void cleartDevices(void) {
	for (int i = 0; i < count; i++)
		free(names[i]);
	free(names);
	names = NULL;
	count = 0;
}

int listDevices(void) {
	const char* dir = getenv("LJ_VIDEO_DEVICES");
	struct dirent** entries;
	char path[4096], name[256];
	int n;
	cleartDevices();
	if (!dir)
		dir = "/sys/class/video4linux";
	n = scandir(dir, &entries, is_entry, alphasort);
	if (n < 0)
		return 0;
	names = calloc(n + 1, sizeof(char*));
	for (int i = 0; i < n; i++) {
		FILE* file;
		snprintf(path, sizeof path, "%s/%s/name", dir, entries[i]->d_name);
		file = fopen(path, "r");
		if (!file || !fgets(name, sizeof name, file))
			strcpy(name, entries[i]->d_name);
		if (file)
			fclose(file);
		name[strcspn(name, "\n")] = '\0';
		names[count++] = strdup(name);
		free(entries[i]);
	}
	free(entries);
	return count;
}

void getDeviceName(int idx, char* name, int len) {
	if (len > 0)
		snprintf(name, len, "%s", idx >= 0 && idx < count ? names[idx] : "");
}
