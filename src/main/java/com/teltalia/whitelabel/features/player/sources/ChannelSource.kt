/*
 * Makes a Channel play through StreamableSource's shared loading, naming and ad logic.
 */
package com.teltalia.whitelabel.features.player.sources

import com.teltalia.whitelabel.api.models.Channel
import com.teltalia.whitelabel.api.services.WhitelabelService

class ChannelSource(channel: Channel, service: WhitelabelService) : StreamableSource<Channel>(channel, service)
