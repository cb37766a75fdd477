// Stand-in for the Gallevo SDK's RecognizedActivity (outside code that can't be had here): the
// recognized activities as JSON text, carried in an intent (Serializable).
package com.gallevo.sdk.data;

import java.io.Serializable;

public class RecognizedActivity implements Serializable {
    public String activity;
}
