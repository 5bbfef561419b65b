// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Only the play-phase registries are given; Fabric API also has configuration-phase ones.
 */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry();
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {
    }

    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND;
    }

    /**
     * Returns nothing here, where Fabric API's register returns the type paired with its codec.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
        }
    }

    /**
     * Stand-in transport: encodes the payload with its registered codec into a netty buffer and
     * decodes it again, as the other side of a connection would.
     */
    @SuppressWarnings("unchecked")
    CustomPacketPayload transfer(CustomPacketPayload payload) {
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) codecs.get(payload.type());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        try {
            codec.encode(buffer, payload);
            CustomPacketPayload decoded = codec.decode(buffer);
            if (buffer.isReadable()) {
                throw new io.netty.handler.codec.DecoderException(buffer.readableBytes() + " bytes left after decoding " + payload.type().id());
            }
            return decoded;
        } finally {
            buffer.release();
        }
    }

    /** Host side: passes a payload through the codec of its direction. */
    public static CustomPacketPayload toServer(CustomPacketPayload payload) {
        return SERVERBOUND.transfer(payload);
    }

    public static CustomPacketPayload toClient(CustomPacketPayload payload) {
        return CLIENTBOUND.transfer(payload);
    }
}
