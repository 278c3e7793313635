{"adUrl":"http://mt.comic-portal.example/mpMobile.aspx","mediaUrl":"http://mt.news-portal.example/ad/splash.jpg","adType":"image","isUpdate":1}
