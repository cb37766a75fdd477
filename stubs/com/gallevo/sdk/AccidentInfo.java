// Stand-in for the Gallevo SDK's AccidentInfo (outside code that can't be had here): handed to
// onAccident and onPotentialAccident.
package com.gallevo.sdk;

import java.io.Serializable;

public class AccidentInfo implements Serializable {
    public GallevoAccidentConfidence confidence;

    public AccidentInfo(GallevoAccidentConfidence confidence) {
        this.confidence = confidence;
    }
}
