package za.co.rallalia.plugins.gallevo;

import com.gallevo.sdk.DriveInfo;

import java.util.ArrayList;
import java.util.List;

class TripListDetails {
    private static final String TAG = "NovaBootReceiver";
    final List<DriveInfo> tripList;

    TripListDetails() {
        this.tripList = new ArrayList<>();
    }

    /**
     * Adds DriveInfo to tripList, or replaces the entry with the same drive id
     * @param driveInfo The drive info sent by Gallevo.
     */
    void addOrUpdateTrip(DriveInfo driveInfo) {
        int foundIndex = -1;
        // Scans from the end. A replaced entry keeps its original position, so the list holds at
        // most one entry per drive id when filled only through this method.
        for (int i = tripList.size() - 1; i >= 0; i--) {
            if (tripList.get(i).driveId.equals(driveInfo.driveId)) {
                foundIndex = i;
                break;
            }
        }
        if (foundIndex == -1) {
            tripList.add(driveInfo);
        } else {
            tripList.set(foundIndex, driveInfo);
        }
    }
}
