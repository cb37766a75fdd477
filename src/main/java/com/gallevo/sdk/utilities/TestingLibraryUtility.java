package com.gallevo.sdk.utilities;

import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.internal.MockSdkImpl;
import com.gallevo.sdk.internal.SdkImpl;

/**
 * Used by the GallevoSDK-testing package; only works when the SDK instance runs in mock mode.
 */
public class TestingLibraryUtility {

  /**
   * Works only when the SDK singleton is a MockSdkImpl. Otherwise it throws AssertionError, an
   * Error that a catch of Exception does not trap.
   */
  static public void setMockDriveInfo(DriveInfo driveInfo, double speedLimit) {
    SdkImpl sdkInstance = SdkImpl.getInstance();
    if (sdkInstance instanceof MockSdkImpl) {
      MockSdkImpl mockSdkInstance = (MockSdkImpl) sdkInstance;
      mockSdkInstance.setMockDriveInfo(driveInfo, speedLimit);
    } else {
      throw new AssertionError("Mock mode disabled, can only be called by GallevoSDK-testing.");
    }
  }
}
