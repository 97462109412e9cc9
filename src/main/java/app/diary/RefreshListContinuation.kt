package app.diary
