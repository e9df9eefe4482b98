package dev.solrivia.nuLLStar.db;

/**
 * A player's stored selection: which effect they have selected and whether that
 * selection is forced.
 *
 * @param effectId the selected effect id
 * @param forced   {@code true} when the selection is forced
 */
public record SelectedEffect(String effectId, boolean forced) {
}
