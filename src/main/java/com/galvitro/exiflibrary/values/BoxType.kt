package com.galvitro.exiflibrary.values

/**
 * MP4 box types by their four-character code, as read from a box header. Boxes inside moov are
 * named MOOV* after their container; the same code found twice (video, then sound track) is told
 * apart by the caller.
 */
enum class BoxType(val value: String) {
    MOOV("moov"),
    MDAT("mdat"),
    FREE("free"),
    UDTA("udta"),
    UUID("uuid"),
    ICAT("icat"),
    MOOVUUID("uuid"),
    MOOVTAPT("tapt"),
    MOOVEDTS("edts"),
    MOOVTRAK("trak"),
    MOOVTKHD("tkhd"),
    MOOVMDIA("mdia"),
    MOOVMINF("minf"),
    MOOVSTBL("stbl"),
    MOOVSTCO("stco"),
    MOOVCO64("co64"),
    RTHU("RTHU"),
    RMKN("RMKN"),
    RDT1("RDT1"),
    RDT2("RDT2"),
    RDT3("RDT3"),
    RDT4("RDT4"),
    RDT5("RDT5"),
    RDT6("RDT6"),
    RDT7("RDT7"),
    RDT8("RDT8"),
    RDT9("RDT9"),
    RDTA("RDTA"),
    RDTB("RDTB"),
    RDTC("RDTC"),
    RDTD("RDTD"),
    RDTG("RDTG"),
    RDTH("RDTH"),
    AMOD("@mod"),
    ASWR("@swr"),
    ADAY("@day"),
    AXYZ("@xyz"),
    AMAK("@mak"),
    MANU("manu"),
    MODL("modl"),
}
