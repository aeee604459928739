package apistub;

/** The stand-in's catalog. Table catalog_sections: {id ("owner<id>" or a name), blocks [{title}]}. */
class CatalogMethods {
    static void register(ApiStandIn s) {
        s.methods.put("catalog.getSection", c -> {
            Object section = s.find("catalog_sections", "id", c.str("section_id"));
            if (section == null) throw new ApiStandIn.Fail(104, "Section not found");
            return section;
        });
    }
}
