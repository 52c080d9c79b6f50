// Stand-in for the loader's client item extensions: a marker for an item's client-side hooks (none are called).
package net.neoforged.neoforge.client.extensions.common;

public interface IClientItemExtensions {
}
