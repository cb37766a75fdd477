// Stand-in for the Gallevo SDK's settings holder (outside code that can't be had here): the errors
// and warnings found by Gallevo.getGallevoSettings.
package com.gallevo.sdk;

import java.util.ArrayList;
import java.util.List;

public class GallevoSettings {
    public final List<GallevoSettingError> errors = new ArrayList<>();
    public final List<GallevoSettingWarning> warnings = new ArrayList<>();
}
