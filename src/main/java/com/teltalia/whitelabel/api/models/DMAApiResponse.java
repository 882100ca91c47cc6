/*
 * Response holding the DMA list, which Gson reads from the "TestPoints" array.
 */
package com.teltalia.whitelabel.api.models;

import com.google.gson.annotations.SerializedName;
import com.teltalia.whitelabel.api.models.internal.ApiResponse;

import java.util.List;

public final class DMAApiResponse extends ApiResponse {
    @SerializedName("TestPoints")
    public final List<DMA> dmas;

    public DMAApiResponse(List<DMA> dmas) {
        this.dmas = dmas;
    }
}
