package com.sysarel.ztowner.entity

/**
 * read holds one unread count per kind ("information", "bulletin"); data the latest messages.
 */
data class UnreadEntity(
    val read: List<Read> = emptyList(),
    val data: List<MessageEntity> = emptyList()
) {
    /**
     * num arrives as a string and must be parsed before use.
     */
    data class Read(val type: String = "", val num: String = "0")
}
