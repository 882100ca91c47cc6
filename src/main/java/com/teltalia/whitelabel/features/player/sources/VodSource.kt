/*
 * Makes a Vod load streams and ad metadata the same way as any StreamableSource.
 */
package com.teltalia.whitelabel.features.player.sources

import com.teltalia.whitelabel.api.models.Vod
import com.teltalia.whitelabel.api.services.WhitelabelService

class VodSource(vod: Vod, service: WhitelabelService) : StreamableSource<Vod>(vod, service)
