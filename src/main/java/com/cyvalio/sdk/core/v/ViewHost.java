package com.cyvalio.sdk.core.v;

/** An activity that hosts management-centre views. */
public interface ViewHost {
}
