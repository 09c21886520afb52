package app.home.section

/**
 * Marker for what a home page section carries in its data field, so one SectionItem type can hold
 * any kind of section content.
 */
interface SectionContent
