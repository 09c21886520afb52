/*
 * Holds a container section's items and a circular-image flag; because every parameter has a
 * default, the flag stays true when its key is absent.
 */
package app.home.section

import com.google.gson.annotations.SerializedName

class ContainerSection(
    @SerializedName("has_circular_image")
    val hasCircularImage: Boolean = true,
    @SerializedName("container_items_list")
    val containerItems: List<ContainerItem>? = null,
    nextStartId: String? = null,
    hasContinue: Boolean? = null,
) : SectionContent
