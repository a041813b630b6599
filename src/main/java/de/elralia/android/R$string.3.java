package de.elralia.android;

public final class R$string {
    /**
     * The id sequence runs in name order, not file order. The four datatransport entries at the
     * end of the class hold 2132019757 to 2132019760, just below this one. Sorted by name,
     * libraryArtifactId, libraryDescription, libraryName and libraryVersion all come before
     * licenseId, so this id is the fifth in the group.
     */
    public static final int library_com_google_firebase__firebase_datatransport_licenseId = 2132019761;
    public static final int library_com_google_firebase__firebase_datatransport_licenseIds = 2132019762;
    public static final int library_com_google_firebase__firebase_encoders_json_libraryArtifactId = 2132019763;
    public static final int library_com_google_firebase__firebase_encoders_json_libraryDescription = 2132019764;
    public static final int library_com_google_firebase__firebase_encoders_json_libraryName = 2132019765;
    public static final int library_com_google_firebase__firebase_encoders_json_libraryVersion = 2132019766;
    public static final int library_com_google_firebase__firebase_encoders_json_licenseId = 2132019767;
    public static final int library_com_google_firebase__firebase_encoders_json_licenseIds = 2132019768;
    public static final int library_com_google_firebase__firebase_encoders_libraryArtifactId = 2132019769;
    public static final int library_com_google_firebase__firebase_encoders_libraryDescription = 2132019770;
    public static final int library_com_google_firebase__firebase_encoders_libraryName = 2132019771;
    public static final int library_com_google_firebase__firebase_encoders_libraryVersion = 2132019772;
    public static final int library_com_google_firebase__firebase_encoders_licenseId = 2132019773;
    public static final int library_com_google_firebase__firebase_encoders_licenseIds = 2132019774;
    public static final int library_com_google_firebase__firebase_encoders_proto_libraryArtifactId = 2132019775;
    public static final int library_com_google_firebase__firebase_encoders_proto_libraryDescription = 2132019776;
    public static final int library_com_google_firebase__firebase_encoders_proto_libraryName = 2132019777;
    public static final int library_com_google_firebase__firebase_encoders_proto_libraryVersion = 2132019778;
    public static final int library_com_google_firebase__firebase_encoders_proto_licenseId = 2132019779;
    public static final int library_com_google_firebase__firebase_encoders_proto_licenseIds = 2132019780;
    public static final int library_com_google_firebase__firebase_iid_interop_libraryArtifactId = 2132019781;
    public static final int library_com_google_firebase__firebase_iid_interop_libraryDescription = 2132019782;
    public static final int library_com_google_firebase__firebase_iid_interop_libraryName = 2132019783;
    public static final int library_com_google_firebase__firebase_iid_interop_libraryVersion = 2132019784;
    public static final int library_com_google_firebase__firebase_iid_interop_licenseId = 2132019785;
    public static final int library_com_google_firebase__firebase_iid_interop_licenseIds = 2132019786;
    public static final int library_com_google_firebase__firebase_installations_interop_libraryArtifactId = 2132019787;
    public static final int library_com_google_firebase__firebase_installations_interop_libraryDescription = 2132019788;
    public static final int library_com_google_firebase__firebase_installations_interop_libraryName = 2132019789;
    public static final int library_com_google_firebase__firebase_installations_interop_libraryVersion = 2132019790;
    public static final int library_com_google_firebase__firebase_installations_interop_licenseId = 2132019791;
    public static final int library_com_google_firebase__firebase_installations_interop_licenseIds = 2132019792;
    /**
     * Only the installations and messaging entries in the Firebase block have isOpenSource and
     * repositoryLink. Because the names are sorted, installations_interop fields all come before
     * plain installations_isOpenSource: the underscore in "_interop" sorts before the "i" in
     * "_isOpenSource".
     */
    public static final int library_com_google_firebase__firebase_installations_isOpenSource = 2132019793;
    public static final int library_com_google_firebase__firebase_installations_libraryArtifactId = 2132019794;
    public static final int library_com_google_firebase__firebase_installations_libraryDescription = 2132019795;
    public static final int library_com_google_firebase__firebase_installations_libraryName = 2132019796;
    public static final int library_com_google_firebase__firebase_installations_libraryVersion = 2132019797;
    public static final int library_com_google_firebase__firebase_installations_licenseId = 2132019798;
    public static final int library_com_google_firebase__firebase_installations_licenseIds = 2132019799;
    public static final int library_com_google_firebase__firebase_installations_repositoryLink = 2132019800;
    public static final int library_com_google_firebase__firebase_measurement_connector_libraryArtifactId = 2132019801;
    public static final int library_com_google_firebase__firebase_measurement_connector_libraryDescription = 2132019802;
    public static final int library_com_google_firebase__firebase_measurement_connector_libraryName = 2132019803;
    public static final int library_com_google_firebase__firebase_measurement_connector_libraryVersion = 2132019804;
    public static final int library_com_google_firebase__firebase_measurement_connector_licenseId = 2132019805;
    public static final int library_com_google_firebase__firebase_measurement_connector_licenseIds = 2132019806;
    public static final int library_com_google_firebase__firebase_messaging_isOpenSource = 2132019807;
    public static final int library_com_google_firebase__firebase_messaging_libraryArtifactId = 2132019808;
    public static final int library_com_google_firebase__firebase_messaging_libraryDescription = 2132019809;
    public static final int library_com_google_firebase__firebase_messaging_libraryName = 2132019810;
    public static final int library_com_google_firebase__firebase_messaging_libraryVersion = 2132019811;
    public static final int library_com_google_firebase__firebase_messaging_licenseId = 2132019812;
    public static final int library_com_google_firebase__firebase_messaging_licenseIds = 2132019813;
    public static final int library_com_google_firebase__firebase_messaging_repositoryLink = 2132019814;
    /**
     * This entry has authorWebsite and owner but no isOpenSource, libraryWebsite or
     * repositoryLink. Its fields are not the same set the later libraries have.
     */
    public static final int library_com_google_guava__listenablefuture_author = 2132019815;
    public static final int library_com_google_guava__listenablefuture_authorWebsite = 2132019816;
    public static final int library_com_google_guava__listenablefuture_libraryArtifactId = 2132019817;
    public static final int library_com_google_guava__listenablefuture_libraryDescription = 2132019818;
    public static final int library_com_google_guava__listenablefuture_libraryName = 2132019819;
    public static final int library_com_google_guava__listenablefuture_libraryVersion = 2132019820;
    public static final int library_com_google_guava__listenablefuture_licenseId = 2132019821;
    public static final int library_com_google_guava__listenablefuture_licenseIds = 2132019822;
    public static final int library_com_google_guava__listenablefuture_owner = 2132019823;
    /**
     * From this library through the end of the sorted list, each library has the same eleven
     * fields in the same order: author, isOpenSource, libraryArtifactId, libraryDescription,
     * libraryName, libraryVersion, libraryWebsite, licenseId, licenseIds, owner, repositoryLink.
     * As a worked example, this group spans 2132019824 to 2132019834, which is 11 ids.
     */
    public static final int library_com_hannesdorfmann__adapterdelegates3_author = 2132019824;
    public static final int library_com_hannesdorfmann__adapterdelegates3_isOpenSource = 2132019825;
    public static final int library_com_hannesdorfmann__adapterdelegates3_libraryArtifactId = 2132019826;
    public static final int library_com_hannesdorfmann__adapterdelegates3_libraryDescription = 2132019827;
    public static final int library_com_hannesdorfmann__adapterdelegates3_libraryName = 2132019828;
    public static final int library_com_hannesdorfmann__adapterdelegates3_libraryVersion = 2132019829;
    public static final int library_com_hannesdorfmann__adapterdelegates3_libraryWebsite = 2132019830;
    public static final int library_com_hannesdorfmann__adapterdelegates3_licenseId = 2132019831;
    public static final int library_com_hannesdorfmann__adapterdelegates3_licenseIds = 2132019832;
    public static final int library_com_hannesdorfmann__adapterdelegates3_owner = 2132019833;
    public static final int library_com_hannesdorfmann__adapterdelegates3_repositoryLink = 2132019834;
    public static final int library_com_jakewharton_rxbinding__rxbinding_author = 2132019835;
    public static final int library_com_jakewharton_rxbinding__rxbinding_isOpenSource = 2132019836;
    public static final int library_com_jakewharton_rxbinding__rxbinding_libraryArtifactId = 2132019837;
    public static final int library_com_jakewharton_rxbinding__rxbinding_libraryDescription = 2132019838;
    public static final int library_com_jakewharton_rxbinding__rxbinding_libraryName = 2132019839;
    public static final int library_com_jakewharton_rxbinding__rxbinding_libraryVersion = 2132019840;
    public static final int library_com_jakewharton_rxbinding__rxbinding_libraryWebsite = 2132019841;
    public static final int library_com_jakewharton_rxbinding__rxbinding_licenseId = 2132019842;
    public static final int library_com_jakewharton_rxbinding__rxbinding_licenseIds = 2132019843;
    public static final int library_com_jakewharton_rxbinding__rxbinding_owner = 2132019844;
    public static final int library_com_jakewharton_rxbinding__rxbinding_repositoryLink = 2132019845;
    public static final int library_com_jakewharton_timber__timber_author = 2132019846;
    public static final int library_com_jakewharton_timber__timber_isOpenSource = 2132019847;
    public static final int library_com_jakewharton_timber__timber_libraryArtifactId = 2132019848;
    public static final int library_com_jakewharton_timber__timber_libraryDescription = 2132019849;
    public static final int library_com_jakewharton_timber__timber_libraryName = 2132019850;
    public static final int library_com_jakewharton_timber__timber_libraryVersion = 2132019851;
    public static final int library_com_jakewharton_timber__timber_libraryWebsite = 2132019852;
    public static final int library_com_jakewharton_timber__timber_licenseId = 2132019853;
    public static final int library_com_jakewharton_timber__timber_licenseIds = 2132019854;
    public static final int library_com_jakewharton_timber__timber_owner = 2132019855;
    public static final int library_com_jakewharton_timber__timber_repositoryLink = 2132019856;
    public static final int library_com_mikepenz__aboutlibraries_core_author = 2132019857;
    public static final int library_com_mikepenz__aboutlibraries_core_isOpenSource = 2132019858;
    public static final int library_com_mikepenz__aboutlibraries_core_libraryArtifactId = 2132019859;
    public static final int library_com_mikepenz__aboutlibraries_core_libraryDescription = 2132019860;
    public static final int library_com_mikepenz__aboutlibraries_core_libraryName = 2132019861;
    public static final int library_com_mikepenz__aboutlibraries_core_libraryVersion = 2132019862;
    public static final int library_com_mikepenz__aboutlibraries_core_libraryWebsite = 2132019863;
    public static final int library_com_mikepenz__aboutlibraries_core_licenseId = 2132019864;
    public static final int library_com_mikepenz__aboutlibraries_core_licenseIds = 2132019865;
    public static final int library_com_mikepenz__aboutlibraries_core_owner = 2132019866;
    public static final int library_com_mikepenz__aboutlibraries_core_repositoryLink = 2132019867;
    public static final int library_com_mikepenz__fastadapter_author = 2132019868;
    public static final int library_com_mikepenz__fastadapter_isOpenSource = 2132019869;
    public static final int library_com_mikepenz__fastadapter_libraryArtifactId = 2132019870;
    public static final int library_com_mikepenz__fastadapter_libraryDescription = 2132019871;
    public static final int library_com_mikepenz__fastadapter_libraryName = 2132019872;
    public static final int library_com_mikepenz__fastadapter_libraryVersion = 2132019873;
    public static final int library_com_mikepenz__fastadapter_libraryWebsite = 2132019874;
    public static final int library_com_mikepenz__fastadapter_licenseId = 2132019875;
    public static final int library_com_mikepenz__fastadapter_licenseIds = 2132019876;
    public static final int library_com_mikepenz__fastadapter_owner = 2132019877;
    public static final int library_com_mikepenz__fastadapter_repositoryLink = 2132019878;
    public static final int library_com_ogaclejapan_smarttablayout__library_author = 2132019879;
    public static final int library_com_ogaclejapan_smarttablayout__library_isOpenSource = 2132019880;
    public static final int library_com_ogaclejapan_smarttablayout__library_libraryArtifactId = 2132019881;
    public static final int library_com_ogaclejapan_smarttablayout__library_libraryDescription = 2132019882;
    public static final int library_com_ogaclejapan_smarttablayout__library_libraryName = 2132019883;
    public static final int library_com_ogaclejapan_smarttablayout__library_libraryVersion = 2132019884;
    public static final int library_com_ogaclejapan_smarttablayout__library_libraryWebsite = 2132019885;
    public static final int library_com_ogaclejapan_smarttablayout__library_licenseId = 2132019886;
    public static final int library_com_ogaclejapan_smarttablayout__library_licenseIds = 2132019887;
    public static final int library_com_ogaclejapan_smarttablayout__library_owner = 2132019888;
    public static final int library_com_ogaclejapan_smarttablayout__library_repositoryLink = 2132019889;
    public static final int library_com_scottyab__aes_crypto_author = 2132019890;
    public static final int library_com_scottyab__aes_crypto_isOpenSource = 2132019891;
    public static final int library_com_scottyab__aes_crypto_libraryArtifactId = 2132019892;
    public static final int library_com_scottyab__aes_crypto_libraryDescription = 2132019893;
    public static final int library_com_scottyab__aes_crypto_libraryName = 2132019894;
    public static final int library_com_scottyab__aes_crypto_libraryVersion = 2132019895;
    public static final int library_com_scottyab__aes_crypto_libraryWebsite = 2132019896;
    public static final int library_com_scottyab__aes_crypto_licenseId = 2132019897;
    public static final int library_com_scottyab__aes_crypto_licenseIds = 2132019898;
    public static final int library_com_scottyab__aes_crypto_owner = 2132019899;
    public static final int library_com_scottyab__aes_crypto_repositoryLink = 2132019900;
    public static final int library_com_scottyab__rootbeer_lib_author = 2132019901;
    public static final int library_com_scottyab__rootbeer_lib_isOpenSource = 2132019902;
    public static final int library_com_scottyab__rootbeer_lib_libraryArtifactId = 2132019903;
    public static final int library_com_scottyab__rootbeer_lib_libraryDescription = 2132019904;
    public static final int library_com_scottyab__rootbeer_lib_libraryName = 2132019905;
    public static final int library_com_scottyab__rootbeer_lib_libraryVersion = 2132019906;
    public static final int library_com_scottyab__rootbeer_lib_libraryWebsite = 2132019907;
    public static final int library_com_scottyab__rootbeer_lib_licenseId = 2132019908;
    public static final int library_com_scottyab__rootbeer_lib_licenseIds = 2132019909;
    public static final int library_com_scottyab__rootbeer_lib_owner = 2132019910;
    public static final int library_com_scottyab__rootbeer_lib_repositoryLink = 2132019911;
    public static final int library_com_scottyab__secure_preferences_lib_author = 2132019912;
    public static final int library_com_scottyab__secure_preferences_lib_isOpenSource = 2132019913;
    public static final int library_com_scottyab__secure_preferences_lib_libraryArtifactId = 2132019914;
    public static final int library_com_scottyab__secure_preferences_lib_libraryDescription = 2132019915;
    public static final int library_com_scottyab__secure_preferences_lib_libraryName = 2132019916;
    public static final int library_com_scottyab__secure_preferences_lib_libraryVersion = 2132019917;
    public static final int library_com_scottyab__secure_preferences_lib_libraryWebsite = 2132019918;
    public static final int library_com_scottyab__secure_preferences_lib_licenseId = 2132019919;
    public static final int library_com_scottyab__secure_preferences_lib_licenseIds = 2132019920;
    public static final int library_com_scottyab__secure_preferences_lib_owner = 2132019921;
    public static final int library_com_scottyab__secure_preferences_lib_repositoryLink = 2132019922;
    public static final int library_com_squareup_okhttp3__logging_interceptor_author = 2132019923;
    public static final int library_com_squareup_okhttp3__logging_interceptor_isOpenSource = 2132019924;
    public static final int library_com_squareup_okhttp3__logging_interceptor_libraryArtifactId = 2132019925;
    public static final int library_com_squareup_okhttp3__logging_interceptor_libraryDescription = 2132019926;
    public static final int library_com_squareup_okhttp3__logging_interceptor_libraryName = 2132019927;
    public static final int library_com_squareup_okhttp3__logging_interceptor_libraryVersion = 2132019928;
    public static final int library_com_squareup_okhttp3__logging_interceptor_libraryWebsite = 2132019929;
    public static final int library_com_squareup_okhttp3__logging_interceptor_licenseId = 2132019930;
    public static final int library_com_squareup_okhttp3__logging_interceptor_licenseIds = 2132019931;
    public static final int library_com_squareup_okhttp3__logging_interceptor_owner = 2132019932;
    public static final int library_com_squareup_okhttp3__logging_interceptor_repositoryLink = 2132019933;
    /**
     * The okhttp_bom block sits between okhttp_author and okhttp_isOpenSource because the sort is
     * on the full name, and "bom" sorts before "isOpenSource". okhttp therefore takes 2132019934,
     * then bom takes the next 11 ids (2132019935 to 2132019945), and okhttp resumes at 2132019946.
     */
    public static final int library_com_squareup_okhttp3__okhttp_author = 2132019934;
    public static final int library_com_squareup_okhttp3__okhttp_bom_author = 2132019935;
    public static final int library_com_squareup_okhttp3__okhttp_bom_isOpenSource = 2132019936;
    public static final int library_com_squareup_okhttp3__okhttp_bom_libraryArtifactId = 2132019937;
    public static final int library_com_squareup_okhttp3__okhttp_bom_libraryDescription = 2132019938;
    public static final int library_com_squareup_okhttp3__okhttp_bom_libraryName = 2132019939;
    public static final int library_com_squareup_okhttp3__okhttp_bom_libraryVersion = 2132019940;
    public static final int library_com_squareup_okhttp3__okhttp_bom_libraryWebsite = 2132019941;
    public static final int library_com_squareup_okhttp3__okhttp_bom_licenseId = 2132019942;
    public static final int library_com_squareup_okhttp3__okhttp_bom_licenseIds = 2132019943;
    public static final int library_com_squareup_okhttp3__okhttp_bom_owner = 2132019944;
    public static final int library_com_squareup_okhttp3__okhttp_bom_repositoryLink = 2132019945;
    public static final int library_com_squareup_okhttp3__okhttp_isOpenSource = 2132019946;
    public static final int library_com_squareup_okhttp3__okhttp_libraryArtifactId = 2132019947;
    public static final int library_com_squareup_okhttp3__okhttp_libraryDescription = 2132019948;
    public static final int library_com_squareup_okhttp3__okhttp_libraryName = 2132019949;
    public static final int library_com_squareup_okhttp3__okhttp_libraryVersion = 2132019950;
    public static final int library_com_squareup_okhttp3__okhttp_libraryWebsite = 2132019951;
    public static final int library_com_squareup_okhttp3__okhttp_licenseId = 2132019952;
    public static final int library_com_squareup_okhttp3__okhttp_licenseIds = 2132019953;
    public static final int library_com_squareup_okhttp3__okhttp_owner = 2132019954;
    public static final int library_com_squareup_okhttp3__okhttp_repositoryLink = 2132019955;
    /**
     * okio and okio_jvm interleave the same way: okio_author and okio_isOpenSource come before
     * "jvm", and the rest of the okio fields come after it. okio takes 2132019956 and 2132019957,
     * okio_jvm takes 2132019958 to 2132019968, and okio resumes at 2132019969.
     */
    public static final int library_com_squareup_okio__okio_author = 2132019956;
    public static final int library_com_squareup_okio__okio_isOpenSource = 2132019957;
    public static final int library_com_squareup_okio__okio_jvm_author = 2132019958;
    public static final int library_com_squareup_okio__okio_jvm_isOpenSource = 2132019959;
    public static final int library_com_squareup_okio__okio_jvm_libraryArtifactId = 2132019960;
    public static final int library_com_squareup_okio__okio_jvm_libraryDescription = 2132019961;
    public static final int library_com_squareup_okio__okio_jvm_libraryName = 2132019962;
    public static final int library_com_squareup_okio__okio_jvm_libraryVersion = 2132019963;
    public static final int library_com_squareup_okio__okio_jvm_libraryWebsite = 2132019964;
    public static final int library_com_squareup_okio__okio_jvm_licenseId = 2132019965;
    public static final int library_com_squareup_okio__okio_jvm_licenseIds = 2132019966;
    public static final int library_com_squareup_okio__okio_jvm_owner = 2132019967;
    public static final int library_com_squareup_okio__okio_jvm_repositoryLink = 2132019968;
    public static final int library_com_squareup_okio__okio_libraryArtifactId = 2132019969;
    public static final int library_com_squareup_okio__okio_libraryDescription = 2132019970;
    public static final int library_com_squareup_okio__okio_libraryName = 2132019971;
    public static final int library_com_squareup_okio__okio_libraryVersion = 2132019972;
    public static final int library_com_squareup_okio__okio_libraryWebsite = 2132019973;
    public static final int library_com_squareup_okio__okio_licenseId = 2132019974;
    public static final int library_com_squareup_okio__okio_licenseIds = 2132019975;
    public static final int library_com_squareup_okio__okio_owner = 2132019976;
    public static final int library_com_squareup_okio__okio_repositoryLink = 2132019977;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_author = 2132019978;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_isOpenSource = 2132019979;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_libraryArtifactId = 2132019980;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_libraryDescription = 2132019981;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_libraryName = 2132019982;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_libraryVersion = 2132019983;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_libraryWebsite = 2132019984;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_licenseId = 2132019985;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_licenseIds = 2132019986;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_owner = 2132019987;
    public static final int library_com_squareup_retrofit2__adapter_rxjava_repositoryLink = 2132019988;
    public static final int library_com_squareup_retrofit2__converter_gson_author = 2132019989;
    public static final int library_com_squareup_retrofit2__converter_gson_isOpenSource = 2132019990;
    public static final int library_com_squareup_retrofit2__converter_gson_libraryArtifactId = 2132019991;
    public static final int library_com_squareup_retrofit2__converter_gson_libraryDescription = 2132019992;
    public static final int library_com_squareup_retrofit2__converter_gson_libraryName = 2132019993;
    public static final int library_com_squareup_retrofit2__converter_gson_libraryVersion = 2132019994;
    public static final int library_com_squareup_retrofit2__converter_gson_libraryWebsite = 2132019995;
    public static final int library_com_squareup_retrofit2__converter_gson_licenseId = 2132019996;
    public static final int library_com_squareup_retrofit2__converter_gson_licenseIds = 2132019997;
    public static final int library_com_squareup_retrofit2__converter_gson_owner = 2132019998;
    public static final int library_com_squareup_retrofit2__converter_gson_repositoryLink = 2132019999;
    /**
     * The sequence runs straight on from 2132019999 to 2132020000. All ids stay well below the int
     * maximum of 2147483647, so they are positive when stored as int.
     */
    public static final int library_com_squareup_retrofit2__retrofit_author = 2132020000;
    public static final int library_com_squareup_retrofit2__retrofit_isOpenSource = 2132020001;
    public static final int library_com_squareup_retrofit2__retrofit_libraryArtifactId = 2132020002;
    public static final int library_com_squareup_retrofit2__retrofit_libraryDescription = 2132020003;
    public static final int library_com_squareup_retrofit2__retrofit_libraryName = 2132020004;
    public static final int library_com_squareup_retrofit2__retrofit_libraryVersion = 2132020005;
    public static final int library_com_squareup_retrofit2__retrofit_libraryWebsite = 2132020006;
    public static final int library_com_squareup_retrofit2__retrofit_licenseId = 2132020007;
    public static final int library_com_squareup_retrofit2__retrofit_licenseIds = 2132020008;
    public static final int library_com_squareup_retrofit2__retrofit_owner = 2132020009;
    /**
     * These four constants are out of file order but hold the lowest ids in the class. Sorted by
     * name they come before datatransport_licenseId at the top of the class. Moving them does not
     * change any value, because each constant carries its own number.
     */
    public static final int library_com_google_firebase__firebase_datatransport_libraryArtifactId = 2132019757;
    public static final int library_com_google_firebase__firebase_datatransport_libraryDescription = 2132019758;
    public static final int library_com_google_firebase__firebase_datatransport_libraryName = 2132019759;
    public static final int library_com_google_firebase__firebase_datatransport_libraryVersion = 2132019760;
}
